/**
 * Handles scheduling and editing tenant Activity records: create prefills a blank Activity's
 * tenant, save stamps the creation date and the session user as author, update binds request
 * params onto a stored record, and edit loads one for the form. Successful actions and missing
 * records redirect to the tenant's show page, while failed saves re-render the form with the
 * unsaved activity.
 */
class ActivityController {

    def index = {
        redirect(controller:'tenant',action:'show',id: params.tenant?.id)
    }

    /**
     * Grails rejects save requests that are not POST.
     */
    def allowedMethods = [save: 'POST', ]

    def create = {
        def activity = new Activity()
        activity.tenant = Tenant.get(params.tenant?.id)
        return ['activity':activity]
    }

    def save = { 
        def activity = new Activity(params)
        activity.createdDate = new Date()
        activity.author = session.appUser
        if (!activity.hasErrors() && activity.save()) {
            flash.message = "Activity has been scheduled"
            redirect(controller:'tenant',action:'show',id: params.tenant?.id)
        }
        else {
            flash.message="Cannot create this Event"
            render(view:'create',model:[activity:activity])
        }
    }

    def update = {
        def activity = Activity.get(params.id)
        if (activity) {
            // Binds every matching request parameter onto the loaded activity.
            activity.properties = params
            if(!activity.hasErrors() && activity.save()) {
                flash.message = "Activity ${params.id} has been updated"
                redirect(controller:'tenant',action:'show',id: params.tenant?.id)
            }
            else {
                render(view:'edit',model:[activity:activity])
            }
        }
        else {
            flash.message = "Activity not found with id ${params.id}"
            redirect(controller:'tenant',action:'show',id: params.tenant?.id)
        }
    }

    /**
     * Reads the id from params.activities.id, unlike update, which uses params.id.
     */
    def edit = {
        def activity = Activity.get(params.activities.id)
        if(!activity) {
            flash.message = "Activity not found with id ${params.activities.id}"
            redirect(controller:'tenant',action:'show',id: params.tenant?.id)
        }
        else {
            return [ activity : activity ]
        }
    }

}
