/**
 * A Grails controller for Contact records, whose closure actions list, show, create, save, edit,
 * update and delete contacts. Each action reads request params and looks up Contact, Property or
 * Tenant domain objects. It then picks a redirect from params.page: 'home' goes to the structure
 * list, 'tenant' and 'unit' go to those controllers' show actions, and anything else goes to
 * appUser deny. Saves, updates and deletes set a flash message and record an Audit row through the
 * audit closure, tagged with the session user's userName. A new contact is attached to a property
 * or tenant after it saves, and a deleted one is removed from its owner first.
 */
class ContactController {

    /**
     * Passes params along so that paging options given to index still reach list.
     */
    def index = { redirect(action:list,params:params) }

    /**
     * Grails rejects save, update and delete unless the request uses POST.
     */
    def allowedMethods = [save: "POST", update: "POST", delete: "POST"]

    /**
     * Sends the user back to the page named in params.page, and to deny when page is missing or
     * unknown.
     */
    def cancel = { 
        if (params.page == 'home') {
            redirect (controller:'structure', action:list)
        } else if (params.page == 'tenant') {
            // Passes unit.id as a request param so the tenant page keeps its unit context.
            redirect (controller:'tenant', action:show, id:params.tenant?.id, params:["unit.id":params.unit?.id])
        } else if (params.page == 'unit') {
            redirect (controller:'unit', action:show, id:params.unit?.id, params:["unit.id":params.unit?.id])
        } else {
           redirect (controller:'appUser', action:'deny')
        }
    }

    def list = {
        if(!params.max) params.max = 10
        [ contactList: Contact.list( params ) ]
    }

    def show = {
        def contact = Contact.get( params.id )
        if (!contact) {
            // The flash message lives through the redirect below, which uses the same routing as
            // cancel.
            flash.message = "Contact not found with id ${params.id}"
            if (params.page == 'home') {
               redirect(controller:'structure', action:list)
            } else if (params.page == 'tenant') {
               redirect (controller:'tenant', action:show, id:params.tenant?.id, params:["unit.id":params.unit?.id])
            } else if (params.page == 'unit') {
               redirect (controller:'unit', action:show, id:params.unit?.id, params:["unit.id":params.unit?.id])
            } else {
               redirect (controller:'appUser', action:'deny')
            }
        } else {
           [ contact : contact ]
        }
    }
    
    def delete = {
        def contact = Contact.get( params.id )
        if (contact) {
           // The owner id that is present decides the path, and the property is checked first when
           // both ids are sent.
           if (params.property?.id) {
              def theProperty = Property.get( params.property?.id )
              // Removes the contact from the property's contacts collection before the contact
              // itself is deleted.
              theProperty.removeFromContacts(contact)
              contact.delete()
              // The in-memory contact still gives its text and id for the audit entry after
              // delete().
              audit("Delete Contact: ${contact}, ID: ${contact?.id}", session.appUser?.userName)
              flash.message = "Contact ${contact} deleted"
              // After a delete from a property, page 'home' goes to the structure list and every
              // other page goes to that property's show.
              if (params.page == 'home') {
                 redirect(controller:'structure', action:list)
              } else {
                 redirect(controller:'property', action:show, id:params.property?.id)
              }
           } else if (params.tenant?.id) {
              def theTenant = Tenant.get( params.tenant?.id )
              theTenant.removeFromContacts(contact)
              contact.delete()
              audit("Delete Contact: ${contact}, ID: ${contact?.id}", session.appUser?.userName)
              flash.message = "Contact ${contact} deleted"
              // After a delete from a tenant, a redirect is chosen here only when page is 'tenant'
              // or 'unit'.
              if (params.page == 'tenant') {
                 redirect (controller:'tenant', action:show, id:params.tenant?.id, params:["unit.id":params.unit?.id])
              } else if (params.page == 'unit') {
                 redirect (controller:'unit', action:show, id:params.unit?.id, params:["unit.id":params.unit?.id])
              }
           } else {
              // When the contact exists but neither a property nor a tenant id is given, nothing
              // is deleted.
              redirect(controller:'appUser', action:'deny')
           }
        } else {
            flash.message = "Contact not found with id ${params.id}"
            if (params.page == 'home') {
               redirect(controller:'structure', action:list)
            } else if (params.page == 'tenant') {
               redirect (controller:'tenant', action:show, id:params.tenant?.id, params:["unit.id":params.unit?.id])
            } else if (params.page == 'unit') {
               redirect (controller:'unit', action:show, id:params.unit?.id, params:["unit.id":params.unit?.id])
            } else {
               redirect (controller:'appUser', action:'deny')
            }
        }
    }

    def edit = {
        def contact = Contact.get( params.id )

        if(!contact) {
            flash.message = "Contact not found with id ${params.id}"
            if (params.page == 'home') {
               redirect(controller:'structure', action:list)
            } else if (params.page == 'tenant') {
               redirect (controller:'tenant', action:show, id:params.tenant?.id, params:["unit.id":params.unit?.id])
            } else if (params.page == 'unit') {
               redirect (controller:'unit', action:show, id:params.unit?.id, params:["unit.id":params.unit?.id])
            } else {
               redirect (controller:'appUser', action:'deny')
            }
        }
        else {
            // page goes into the model only when present, so the edit view can send it back to
            // update; the tenant comes from the session user, not from the request.
            if (params.page != null) {
               [ contact : contact, page: params.page, tenant:Tenant.get(session.appUser?.tenant?.id) ]
            } else {
               [ contact : contact, tenant:Tenant.get(session.appUser?.tenant?.id) ]
            }
        }
    }

    def update = {
        def contact = Contact.get( params.id )
        if(contact) {
            // Binds every matching request param onto the contact; hasErrors catches binding
            // errors and save() validates and persists.
            contact.properties = params
            if(!contact.hasErrors() && contact.save()) {
                audit("Update Contact: ${contact}, ID: ${contact?.id}", session.appUser?.userName)
                flash.message = "Contact ${contact} updated"
                if (params.page == 'home') {
                   redirect(controller:'structure', action:list)
                } else if (params.page == 'unit') {
                   // Unlike cancel, these redirects carry only the id and no unit.id param.
                   redirect(controller:'unit', action:show, id:params.unit?.id)
                } else if (params.page == 'tenant') {
                   redirect(controller:'tenant', action:show, id:params.tenant?.id)
                } else {
                   redirect(controller:'appUser', action:'deny')
                }
            }
            else {
                // Re-renders the form with the contact and its errors, but without page or tenant
                // in the model.
                render(view:'edit',model:[contact:contact])
            }
        }
        else {
            flash.message = "Contact not found with id ${params.id}"
            if (params.page == 'home') {
               redirect(controller:'structure', action:list)
            } else if (params.page == 'unit') {
               redirect(controller:'unit', action:show, id:params.unit?.id)
            } else if (params.page == 'tenant') {
               redirect(controller:'tenant', action:show, id:params.tenant?.id)
            } else {
               redirect(controller:'appUser', action:'deny')
            }
        }
    }

    def create = {
        def contact = new Contact()
        def tenant    = Tenant.get(params.tenant?.id)
        def page = ''
        if (params.page) {
           // page stays an empty string when none is given, so the view always gets a page entry.
           page = params.page
        }
        contact.properties = params
        return ['contact':contact,'page':page,'tenant':tenant]
    }

    def save = {
        def contact = new Contact(params) 
        if (!contact.hasErrors() && contact.save()) {
            audit("Create Contact: ${contact}, ID: ${contact?.id}", session.appUser?.userName)
            // page decides who owns the new contact: 'home' adds it to the property from
            // params.property.id, and 'unit' or 'tenant' add it to the tenant.
            if (params.page == 'home') {
               def theProperty = Property.get(params.property.id)
               theProperty.addToContacts(contact)
               flash.message = "Contact ${contact} created"
               redirect(controller:'structure',action:list)
            } else if (params.page == 'unit') {
               def tenant = Tenant.get(params.tenant.id)
               tenant.addToContacts(contact)
               flash.message = "Contact ${contact} created"
               redirect(controller:'unit',action:show, id:params.unit?.id)
            } else if (params.page == 'tenant') {
               def tenant = Tenant.get(params.tenant?.id)
               tenant.addToContacts(contact)
               flash.message = "Contact ${contact} created"
               redirect(controller:'tenant',action:show, id:tenant?.id)
            } else {
               flash.message = "Contact ${contact} created"
               // With no page, the user sees the new contact through its generated id.
               redirect(action:show, id:contact.id)
            }
        }
        else {
            // Failed binding or validation shows the create form again with the unsaved contact.
            render(view:'create',model:[contact:contact])
        }
    }

    /**
     * Stores an Audit row with the current time, the activity text a and the username u, and
     * returns the result of save().
     */
    def audit = { a, u ->                  
          new Audit( entryDate: new Date(),
                       activity: a, 
                       username: u).save()
    }
}
