/**
 * Seeds default records at startup: a mail server, three user groups, an admin user and a
 * property. Each block runs only when its table is empty, so restarts add no duplicates. Groups
 * are created before the user so the user can reference one.
 */
class BootStrap {

    /**
     * Runs once at startup; the servlet context argument is not used.
     */
    def init = { servletContext ->
        /** Create primary MailServer */
        if (Mail.count() == 0) {
            new Mail(host: "mail.company.example", port: "25", username:"tms", password:"<MAIL_PASSWORD>").save()
        }

        /** Create AppGroups */
        if (AppGroup.count() == 0) {
            // The groups are saved in this order, and the admin user below looks up its group by
            // the id Constants.DEFAULT_ADMIN.
            new AppGroup(name:"Administrator",description:"System Administrator").save()
            new AppGroup(name:"Content Manager",description:"Content Provider").save()
            new AppGroup(name:"Tenant",description:"Building Tenant").save()
        }

        /** Create Admin User */
        if(AppUser.count() == 0) {
            // AppGroup.get returns null if no group has that id, which leaves the user without a
            // group.
            new AppUser(userName:"admin", emailAddress:"info@company.example", password:"admin", firstName:"Sample", middleName:"Tms", lastName:"Administrator", appGroup:AppGroup.get(Constants.DEFAULT_ADMIN)).save()
        }

        if (TicketRespondent.count() == 0) {
        }

        /**
         * Create Property
         */
        if (Property.count() == 0) {
            new Property(name:"The Sample Properties", phoneNumber:"5550100", faxNumber:"5550100", emailAddress:"info@company.example", description:"Great things are happening at Sample Real Properties. And it all starts with communication. We welcome the opportunity to connect with you, forge new partnerships, or address any questions or concerns you may have. Please feel free to write, call, fax, or e-mail us. We look forward to the conversation.", address1:"100 Sample Tower, Example Center Bldg.",address2:"Example Road, Sample District", city:"Sample City", province:"Sample Province", postalCode:"0000", createdDate: new Date()).save()
        }
     }
    /**
     * Runs at shutdown and does nothing.
     */
    def destroy = {
    }
}
