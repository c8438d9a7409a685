/**
 * Grails controller closures that page, show and create tickets. save binds params into a new
 * Ticket and then overrides what the form may have sent: it attaches a freshly loaded Tenant when
 * the session's logged-in user has one, sets status to STATUS_NEW and stamps createdDate with the
 * current time, all before validating. A failed save re-renders create with the errors. show adds
 * the ticket's status text to the model and sends unknown ids to list.
 */
class TicketController {

    def index = { redirect(action:list,params:params) }

    // the save action only accepts POST requests
    def allowedMethods = [save:'POST']

    def list = {
        if(!params.max) params.max = 10
        [ticketList: Ticket.list(params)]
    }

    def show = {
        def ticket = Ticket.get(params.id)
        if(!ticket) {
            flash.message = "Ticket not found with id ${params.id}"
            redirect(action:list)
        }
        else { return [ticket:ticket, status:ticket.statusAsString()] }
    }

    def create = {
        def ticket = new Ticket()
        ticket.properties = params
        return ['ticket':ticket]
    }

    def save = {
        def ticket = new Ticket(params)
        if(session.appUser?.tenant) ticket.tenant = Tenant.get(session.appUser.tenant.id)
        ticket.status = Ticket.STATUS_NEW
        ticket.createdDate = new Date()
        if(!ticket.hasErrors() && ticket.save()) {
            flash.message = "Ticket ${ticket.id} created"
            redirect(action:show,id:ticket.id)
        }
        else {
            render(view:'create',model:[ticket:ticket])
        }
    }
}
