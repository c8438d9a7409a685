/**
 * Logs tenant events: create prepares a blank form; save binds params, stamps the date and session
 * user, then redirects to the tenant page or redisplays the form.
 */
class EventController {
  def index = { redirect(controller:'tenant',action:'show',id:params.tenant?.id) }

  def allowedMethods = [save:'POST']

  def create = {
    def event = new Event()
    event.tenant = Tenant.get(params.tenant?.id)
    return [event : event]
  }

  def save = {
    def event = new Event(params)
        event.createdDate = new Date()
        event.author= session.appUser
    if(!event.hasErrors() && event.save()) {
      flash.message = "Event Logged"
      redirect(controller:'tenant',action:'show',id:params.tenant?.id)
    }
    else {
      flash.message = "Cannot create this Event"
      // Re-renders the unsaved event so its errors and entered values reach the form.
      render(view:'create',model:[event:event])
    }
  }

}
