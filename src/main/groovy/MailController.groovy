/**
 * Shows and updates one stored SMTP settings record: config loads record 1 for the view, and save
 * copies request parameters onto it, validates, saves, then redirects back to config.
 */
class MailController {

    def config = {

        def mail = Mail.get(1)

            return [mail:mail]

    }

    def save = {

        def mail = Mail.get(1)
        mail.properties = params

            if(!mail.hasErrors() && mail.save()) {
                flash.message = "New SMTP Settings has been saved"
                redirect(action: config)
            } else {
                flash.message = "New SMTP Settings cannot be saved.  Report to support@company.example"
                redirect(action: config)          
            }
    }
    

}
