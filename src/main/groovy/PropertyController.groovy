/**
 * Grails controller actions that show and edit the property's information. The admin menu opens
 * edit without an id, so show and edit fall back to the seeded property (id 1); ContactController
 * returns to show. SecurityFilters lets only administrators reach these actions.
 */
class PropertyController {

    // the update action only accepts POST requests
    def allowedMethods = [update:'POST']

    def show = {
        def property = Property.get( params.id ?: 1 )

        if(!property) {
            flash.message = "Property not found with id ${params.id}"
            redirect(controller:'structure', action:'list')
        }
        else { return [ property : property ] }
    }

    def edit = show

    def update = {
        def property = Property.get( params.id )
        if(property) {
            property.properties = params
            if(!property.hasErrors() && property.save()) {
                flash.message = "Property ${property} updated"
                redirect(action:show,id:property.id)
            }
            else {
                render(view:'edit',model:[property:property])
            }
        }
        else {
            flash.message = "Property not found with id ${params.id}"
            redirect(controller:'structure', action:'list')
        }
    }
}
