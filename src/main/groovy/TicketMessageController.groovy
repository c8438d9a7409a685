/**
 * Provides the web actions for creating, listing, showing, editing, updating and deleting
 * TicketMessage records. The show, edit, update and delete actions look up a record by the id
 * parameter. When no record is found, they set a flash message and redirect. Update and save bind
 * request parameters, then persist the record or re-render the form with the failed instance. Save
 * stamps the creation date and author, then returns to the owning ticket's show page, as cancel
 * does.
 */
class TicketMessageController {
    
    def index = { redirect(action:list,params:params) }
    
    // the delete, save and update actions only accept POST requests
    def allowedMethods = [delete:'POST', save:'POST', update:'POST']
    
    def list = {
        if(!params.max) params.max = 10
        [ticketMessageList: TicketMessage.list(params)]
    }
    
    def show = {
        def ticketMessage = TicketMessage.get(params.id)
        if(!ticketMessage) {
            flash.message = "TicketMessage not found with id ${params.id}"
            redirect(action:list)
        }
        else { return [ticketMessage:ticketMessage] }
    }
    
    def delete = {
        def ticketMessage = TicketMessage.get(params.id)
        if(ticketMessage) {
            ticketMessage.delete()
            flash.message = "TicketMessage ${params.id} deleted"
            redirect(action:list)
        }
        else {
            flash.message = "TicketMessage not found with id ${params.id}"
            redirect(action:list)
        }
    }
    
    def edit = {
        def ticketMessage = TicketMessage.get(params.id)
        
        if(!ticketMessage) {
            flash.message = "TicketMessage not found with id ${params.id}"
            redirect(action:list)
        }
        else {
            return [ticketMessage:ticketMessage]
        }
    }
    
    def update = {
        def ticketMessage = TicketMessage.get(params.id)
        if(ticketMessage) {
            // Binding can record type-conversion errors on the instance, which hasErrors checks
            // before save runs validation.
            ticketMessage.properties = params
            if(!ticketMessage.hasErrors() && ticketMessage.save()) {
                flash.message = "TicketMessage ${params.id} updated"
                redirect(action:show,id:ticketMessage.id)
            }
            else {
                // Re-rendering with the same instance keeps the entered values and field errors
                // visible in the edit form.
                render(view:'edit',model:[ticketMessage:ticketMessage])
            }
        }
        else {
            flash.message = "TicketMessage not found with id ${params.id}"
            // Edit finds no record either, so it sets the same message and redirects on to list.
            redirect(action:edit,id:params.id)
        }
    }
    
    /**
     * Binds request params onto an unsaved instance so the create form opens with any supplied
     * values filled in.
     */
    def create = {
        def ticketMessage = new TicketMessage()
        ticketMessage.properties = params
        return ['ticketMessage':ticketMessage]
    }
    
    /**
     * The safe navigation yields a null id when no ticket parameter is present, rather than
     * throwing.
     */
    def cancel = {
        redirect(controller:'ticket', action:show, id:params.ticket?.id)
    }
    
    /**
     * The date and author are set after binding, so they overwrite any bound values; the author
     * comes from the appUser session attribute.
     */
    def save = {
        def ticketMessage = new TicketMessage(params)
        ticketMessage.createdDate = new Date()
        ticketMessage.author = session.appUser
            
        if(!ticketMessage.hasErrors() && ticketMessage.save()) {
            flash.message = 'Message created'
            redirect(controller:'ticket', action:show, id:params.ticket?.id)
        }
        else {
            render(view:'create', model:[ticketMessage:ticketMessage])
        }
    }
    
    
}
