/**
 * Grails-style controller that lists, shows, creates, edits, updates and deletes Unit records, and
 * uploads a plan file for a unit. The show, edit and create actions build a model by walking from
 * the unit to its level, the level's structure and the structure's property, with safe navigation,
 * so a missing link leaves null entries. The save, update and delete actions log an Audit entry
 * through the audit closure, using the session user's name. An upload writes the file under
 * Constants.UPLOAD_FOLDER and stores its metadata in the unit's plan Image.
 */
class UnitController {

	def index = { redirect(action: list, params: params) }

	// the delete, save and update actions only accept POST requests
	def allowedMethods = [delete:'POST', save:'POST', update:'POST']

	/**
	 * If the form carried a parent level, cancelling returns to that level; otherwise it returns
	 * to the unit's own page.
	 */
	def createcancel = {
		if(params.level?.id) {	
			redirect(controller:'level',action: show,id:params.level?.id)
			return
		}	
		def unit = Unit.get(params.id)
		redirect(action: show, id: unit.id)
	}
	
	def upload = {
		def f = request.getFile('file')
		
		if(!f.empty) {
			def theUnit = Unit.get(params.id)
					 		
			def generator = new Random()
			// This strips everything up to the last slash or backslash, so "C:\docs\plan.png"
			// becomes "plan.png". A null name becomes an empty string.
			def baseName = (f.originalFilename ?: '').replaceAll(/^.*[\\\/]/, '')
			// For example, a random int of 255 and a time of 4096 ms give "ff1000_plan.png". A
			// negative int gives eight hex digits.
			def newFileName = Integer.toHexString(generator.nextInt()) + Long.toHexString(System.currentTimeMillis()) + "_${baseName}"		 		   
			
			// With no plan yet, a new Image is saved and attached. Otherwise the existing Image's
			// fields are overwritten in place.
			if(!theUnit?.plan?.id) {
				theUnit.plan = new Image(originalName:f.originalFilename,fileName:newFileName,filePath:"uploads/${newFileName}",contentType:f.contentType,byteSize:f.bytes.size()).save() 		 		
			}
			else {
				theUnit.plan.originalName = f.originalFilename
				theUnit.plan.fileName     = newFileName
		 		theUnit.plan.filePath     = "uploads/${newFileName}"
		 		theUnit.plan.contentType  = f.contentType
		 		theUnit.plan.byteSize     = f.bytes.size()
			}
			
		 	// The stored filePath is the relative "uploads/" path, while the disk location comes
		 	// from Constants.UPLOAD_FOLDER.
		 	f.transferTo( new File("${Constants.UPLOAD_FOLDER}${newFileName}") )
		 	flash.message = "File Successfully Uploaded"
		    redirect(action: show, id: params.id)
		}
		else {
			flash.message = "File cannot be empty"
			redirect(action: show, id: params.id)
		}		
	}
	
	def editcancel = {
		def unit = Unit.get( params.id )
		redirect(action: show, id: unit.id)
	}

	def list = {
		[ 'unitList': Unit.list() ]
	}

	def show = {
		def unit = Unit.get( params.id )
		def level = unit?.level
		def structure = level?.structure
		def property = structure?.property
		if(!unit) {
			flash.message = "Unit not found with id ${params.id}"
			redirect(action: list)
			return
		}
		else { [ unit : unit,
			     property : property,
			     structure : structure,
			     level : level
		] }
	}

	def delete = {
		def unit = Unit.get( params.id )
		if(unit) {
			unit.delete()
			audit("Delete Unit: ${unit}, ID: ${unit?.id}",session.appUser?.userName)
			flash.message = "Unit ${unit} deleted"
			// After a delete, control goes to the level whose id came in the request, not one read
			// from the deleted unit.
			redirect(controller:'level',action:show, id:params.level?.id)
		}
		else {
			flash.message = "Unit not found with id ${params.id}"
			redirect(action: list)
		}
	}

	def edit = {
		def unit = Unit.get( params.id )
		def level = unit?.level
		def structure = level?.structure
		def property = structure?.property		
		if(!unit) {
			flash.message = "Unit not found with id ${params.id}"
			redirect(action: list)
		}
		else {
			return [ unit:unit,property:property,structure:structure,level:level ]
		}
	}

	def update = {
		def unit = Unit.get( params.id )
		if(unit) {
			// All request params are bound onto the unit. If validation fails, the edit view
			// re-renders with only the unit in its model.
			unit.properties = params
			if(!unit.hasErrors() && unit.save()) {
				audit("Update Unit: ${unit}, ID: ${unit?.id}",session.appUser?.userName)
				flash.message = "Unit ${unit} updated"
				redirect(action: show, id: unit.id)
			}
			else {
				render(view: 'edit', model: [unit: unit])
			}
		}
		else {
			flash.message = "Unit not found with id ${params.id}"
			// A missing unit goes to edit with the same id, which then redirects to list with its
			// own message.
			redirect(action: edit, id: params.id)
		}
	}

	def create = {
		def unit = new Unit()
		unit.properties = params
		def level = unit.level
		def structure = level?.structure
		def property = structure?.property				
		return [ 'unit':unit,
				 'property':property,
		         'structure':structure,
		         'level':level ]
		         
	}

	def save = {
		def unit = new Unit(params)
		unit.createdDate = new Date()		
		if(!unit.hasErrors() && unit.save()) {
			audit("Create Unit: ${unit}, ID: ${unit?.id}",session.appUser?.userName)
			flash.message = "Unit ${unit} created"
			redirect(controller:'level',action: show,id:params.level?.id)
		}
		else {
			render(view: 'create', model: [unit: unit, level: unit.level, structure: unit.level?.structure, property: unit.level?.structure?.property])
		}
	}

	/**
	 * Takes the activity text and the user name, and saves an Audit stamped with the current time.
	 */
	def audit = { a,u ->
		new Audit(entryDate:new Date(), activity:a, username:u).save()
	}	
}
