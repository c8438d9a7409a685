/**
 * Handles web requests for Level records, where each level belongs to a structure, which belongs
 * to a property. It offers listing, showing with paged units, creating, editing, deleting and
 * uploading a plan image. Actions read ids from params and either return a model for their view or
 * redirect, using flash.message to carry status text across the redirect. After creating or
 * deleting, the user is sent back to the owning structure's page. Create, update and delete write
 * an Audit entry through the audit closure, tagged with the session user's name.
 */
class LevelController {

	def index = { redirect(action:list,params:params) }

	// the delete, save and update actions only accept POST requests
	def allowedMethods = [delete:'POST', save:'POST', update:'POST']

        def structurelist = { redirect(controller:"structure", action:list, id:params.structure?.id) }

        def editcancel = {
            def level = Level.get( params.id )
            redirect(action:show,id:level.id)
        }

        /**
         * Cancelling a create returns to the owning structure when its id was posted; otherwise it
         * returns to the level's own page.
         */
        def createcancel = {
            if(params.structure?.id){
                redirect(controller:"structure", action:show,id:params.structure?.id)
            }else{
                def level = Level.get( params.id )
                redirect(action:show,id:level.id)
            }
        }

	def list = {
		[ levelList: Level.list() ]
	}

	def show = {
		def level = Level.get( params.id )
                def structure = level?.structure
                def property = structure?.property

		if(!level) {
			flash.message = "Level not found with id ${params.id}"
			redirect(action:list)
		}
		else {
			// units of the level are listed sorted by name
			params.sort = "name"
			// The request params also carry paging into findAllByLevel, so a caller can page
			// through units while the sort stays fixed to name.
			if(!params.max) params.max = Constants.LEV_UNIT_PAGE_MAX
			def units = Unit.findAllByLevel(level, params)
			return [ level : level, property: property, structure: structure, unitList: units ]
		}
	}

	def upload = {

		def f = request.getFile('file')

		if(!f.empty){
			def theLevel = Level.get( params.id )
                        def generator = new Random() 
                        // Backslashes become slashes so a full client path such as
                        // C:\docs\plan.png reduces to plan.png.
                        def baseName = new File(f.originalFilename.replace('\\', '/')).name
                        // Random hex plus millisecond hex in front of the base name keeps stored
                        // names from colliding. For example, 255 and 4096 with plan.png give
                        // ff1000_plan.png.
                        def newFileName = Integer.toHexString( generator.nextInt() ) + Long.toHexString( System.currentTimeMillis() ) + "_${baseName}"
			// A level without a plan gets a newly saved Image. An existing plan has its fields
			// overwritten in place, so one Image row is reused.
			if (!theLevel?.plan?.id){
				theLevel.plan = new Image(
					originalName: f.originalFilename ,
					fileName: newFileName,
					filePath: "uploads/${newFileName}",
					contentType: f.contentType,
					byteSize: f.bytes.size()
				).save()
			}else{
					theLevel.plan.originalName = f.originalFilename
					theLevel.plan.fileName = newFileName
					theLevel.plan.filePath = "uploads/${newFileName}"
					theLevel.plan.contentType = f.contentType
					theLevel.plan.byteSize = f.bytes.size()
			}
			// The stored file lives under UPLOAD_FOLDER, while the Image records only the relative
			// uploads/ path.
			f.transferTo( new File("${Constants.UPLOAD_FOLDER}${newFileName}"))
			flash.message = "File Successfully Uploaded"
			redirect(action:show,id:params.id)
		}else{
			flash.message = "File cannot be empty"
			redirect(action:show,id:params.id)
		}
	}

	// delete a Level
	def delete = {
                
		def level = Level.get( params.id )
		if(level) {
			level.delete()
			// The audit text uses the level's string form and id, which are still held in memory
			// after the delete call.
			audit("Delete Level: $level, ID: ${level?.id}",session.appUser?.userName)
			flash.message = "Level ${level} deleted"
			redirect(controller:"structure", action:show,id:params.structure?.id)
		}
		else {
			flash.message = "Level not found with id ${params.id}"
			redirect(action:list)
		}
	}
	// edit a Level
	def edit = {
		def level = Level.get( params.id )
                def structure = level?.structure
                def property = structure?.property

		if(!level) {
			flash.message = "Level not found with id ${params.id}"
			redirect(action:list)
		}
		else {
			return [ level : level, structure: structure, property: property ]
		}
	}
	// update a Level
	def update = {
		def level = Level.get( params.id )
		if(level) {
			level.properties = params
			if(!level.hasErrors() && level.save()) {
				audit("Update Level: $level, ID: ${level?.id}",session.appUser?.userName)
				flash.message = "Level ${level} updated"
				redirect(action:show,id:level.id)
			}
			else {
				// Rendering instead of redirecting keeps the bound values and validation errors on
				// the edit form.
				render(view:'edit',model:[level:level])
			}
		}
		else {
			flash.message = "Level not found with id ${params.id}"
			redirect(action:edit,id:params.id)
		}
	}
	// create a Level
	def create = {
		def level = new Level()
		level.properties = params
                def structure = level.structure
                def property = structure?.property
		return [property:property, structure: structure, level:level]
	}
	// save a Level
	def save = {

                def level = new Level(params)
                level.createdDate = new Date()
		if(!level.hasErrors() && level.save()) {
			audit("Create Level: $level, ID: ${level?.id}",session.appUser?.userName)
			flash.message = "Level ${level} created"
			redirect(controller:"structure", action:show,id:params.structure?.id)
		}else {
			render(view:'create',model:[level:level])
		}
	}

	/**
	 * Records one Audit row with the current time. The username is null when the session has no
	 * appUser.
	 */
	def audit = { a, u ->
		new Audit(
			entryDate: new Date(),
			activity: a,
			username: u
		).save()
	}
}
