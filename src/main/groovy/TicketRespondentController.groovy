/**
 * A Grails-style CRUD controller for TicketRespondent records, where each closure is an action
 * that returns a model map for its view or redirects with a flash message. show and edit look a
 * record up by id, and a missing id sends the user back to list. save and update bind params, and
 * if validation fails they re-render the form with the bound instance.
 */
class TicketRespondentController
{
	// Passes params along so paging values reach list.
	def index = { redirect(action: list, params: params) }
	
	def allowedMethods = [delete: 'POST', save: 'POST', update: 'POST']
	
    def list = {
        if ( !params.max ) { params.max = 10 }
        [ticketRespondentList: TicketRespondent.list(params)]
    }

    def show = {
        def ticketRespondent = TicketRespondent.get( params.id )
        if(!ticketRespondent) 
		{
            flash.message = "TicketRespondent not found with id ${params.id}"
            redirect(action:list)
        }
        else 
		{ return [ ticketRespondent : ticketRespondent ] }
    }

    def delete = {
        def ticketRespondent = TicketRespondent.get( params.id )
        if(ticketRespondent) 
		{
            ticketRespondent.delete()
            flash.message = "TicketRespondent ${params.id} deleted"
            redirect(action:list)
        }
        else 
		{
            flash.message = "TicketRespondent not found with id ${params.id}"
            redirect(action:list)
        }
    }

    def edit = 
	{
        def ticketRespondent = TicketRespondent.get( params.id )

        if(!ticketRespondent) 
		{
            flash.message = "TicketRespondent not found with id ${params.id}"
            redirect(action:list)
        }
        else 
		{ return [ ticketRespondent : ticketRespondent ] }
    }

    def update = 
	{
        def ticketRespondent = TicketRespondent.get( params.id )
        if(ticketRespondent) 
		{
            ticketRespondent.properties = params
            // Binding errors skip save; a falsy save result also falls through to the edit
            // re-render.
            if(!ticketRespondent.hasErrors() && ticketRespondent.save()) 
			{
                flash.message = "TicketRespondent ${params.id} updated"
                redirect(action:show,id:ticketRespondent.id)
            }
            else { render(view:'edit',model:[ticketRespondent:ticketRespondent]) }
        }
        else 
		{
            flash.message = "TicketRespondent not found with id ${params.id}"
            // edit then finds no record either and redirects again to list.
            redirect(action:edit,id:params.id)
        }
    }

    def create = 
	{
        def ticketRespondent = new TicketRespondent()
        ticketRespondent.properties = params
        return ['ticketRespondent':ticketRespondent]
    }

    def save = 
	{
        def ticketRespondent = new TicketRespondent(params)
        if(!ticketRespondent.hasErrors() && ticketRespondent.save()) 
		{
            // The id exists only after a successful save, so the message shows the generated id.
            flash.message = "TicketRespondent ${ticketRespondent.id} created"
            redirect(action:list)
        }
        else { render(view:'create',model:[ticketRespondent:ticketRespondent]) }
    }
	
}
