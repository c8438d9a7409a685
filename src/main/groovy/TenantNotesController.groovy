/**
 * Grails controller for listing, showing, creating, editing, updating and deleting TenantNotes
 * records, with each action a closure that reads request params. Show and edit set a flash message
 * and redirect to list when the id matches no note. Delete does the same, and update sends a
 * missing id to edit instead. Failed saves re-render the form with the unsaved instance. New notes
 * are stamped with the current date and the session's appUser.
 */
class TenantNotesController {

  def index = {
    redirect(action:list,params:params)
  }

  // the delete, save and update actions only accept POST requests
  def allowedMethods = [delete:'POST', save:'POST', update:'POST']

  def cancel = {
    redirect(controller:'tenant', action:show, id:params.tenant?.id,params:['unit.id':params.unit?.id])
  }

  def list = {
    if(!params.max) params.max = 10
    [ tenantNotesList: TenantNotes.list( params ) ]
  }

  def show = {
    def tenantNotes = TenantNotes.get( params.id )

    if(!tenantNotes) {
      flash.message = "TenantNotes not found with id ${params.id}"
      redirect(action:list)
    }
    else { return [ tenantNotes : tenantNotes ] }
  }

  def delete = {
    def tenantNotes = TenantNotes.get( params.id )
    if(tenantNotes) {
      tenantNotes.delete()
      flash.message = "TenantNotes ${params.id} deleted"
      redirect(action:list)
    }
    else {
      flash.message = "TenantNotes not found with id ${params.id}"
      redirect(action:list)
    }
  }

  def edit = {
    def tenantNotes = TenantNotes.get( params.id )

    if(!tenantNotes) {
      flash.message = "TenantNotes not found with id ${params.id}"
      redirect(action:list)
    }
    else {
      return [ tenantNotes : tenantNotes ]
    }
  }

  def update = {
    def tenantNotes = TenantNotes.get( params.id )
    if(tenantNotes) {
      // Binds request params onto the loaded note; hasErrors catches binding errors before save
      // runs validation.
      tenantNotes.properties = params
      if(!tenantNotes.hasErrors() && tenantNotes.save()) {
        flash.message = "TenantNotes ${params.id} updated"
        redirect(action:show,id:tenantNotes.id)
      }
      else {
        render(view:'edit',model:[tenantNotes:tenantNotes])
      }
    }
    else {
      flash.message = "TenantNotes not found with id ${params.id}"
      redirect(action:edit,id:params.id)
    }
  }

  def create = {
    def tenantNotes = new TenantNotes()
    tenantNotes.properties = params
    return ['tenantNotes':tenantNotes]
  }

  /**
   * Sets createdDate and author after binding params, so the values from the request are
   * overwritten.
   */
  def save = {
    def tenantNotes = new TenantNotes(params)
	tenantNotes.createdDate = new Date()
	tenantNotes.author = session.appUser
    if(!tenantNotes.hasErrors() && tenantNotes.save()) {
      flash.message = "Note created"
      redirect(controller:'tenant',action:show, id:params.tenant?.id)
    }
    else {
      render(view:'create',model:[tenantNotes:tenantNotes])
    }
  }
}
