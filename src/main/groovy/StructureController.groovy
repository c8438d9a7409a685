/**
 * Grails-style controller for Structure records: it lists, shows, creates, edits, updates and
 * deletes them, and attaches an uploaded image. Actions pass the record id through params.id and
 * report outcomes through flash messages and redirects, mostly back to show or list. Successful
 * save, update and delete write an Audit row through the audit closure, tagged with the session
 * user's name. Several views also get the Property with id 1 in their model, and the list view
 * adds the current user's ten latest activities.
 */
class StructureController {

    // the delete, save and update actions only
    // accept POST requests
    def allowedMethods = [save:'POST', update:'POST', delete:'POST']

    def index = {
        redirect(action: list, params: params)
    }
        
        
        /**
         * Upload File to upload folder.
         * Database entry accounted for.
         */
    def upload = {
            def f = request.getFile('file')

            if(!f.empty) {
                def theStructure = Structure.get(params.id)
                def generator = new Random()
                // Strips everything up to the last slash or backslash, so a client name such as
                // "C:\docs\a.png" becomes "a.png"; a null name becomes an empty string.
                def baseName = (f.originalFilename ?: '').replaceAll(/.*[\/\\]/, '')
                // The stored name is random-int hex, then current-millis hex, then "_" and the
                // base name; for example, nextInt() returning -1 contributes "ffffffff".
                def newFileName = 
                    Integer.toHexString(generator.nextInt()) +
                    Long.toHexString(System.currentTimeMillis())+
                    "_${baseName}"
                // With no image, or one without an id, a new Image is built and saved; otherwise
                // the existing Image's fields are overwritten in place.
                if (!theStructure?.image?.id) {
                    theStructure.image=new Image(originalName: f.originalFilename, fileName: newFileName, filePath: "uploads/${newFileName}", contentType: f.contentType, byteSize: f.bytes.size()).save()
                } else {
                    theStructure.image.originalName=f.originalFilename
                    theStructure.image.fileName=newFileName
                    theStructure.image.filePath="uploads/${newFileName}"
                    theStructure.image.contentType=f.contentType
                    theStructure.image.byteSize=f.bytes.size()
                }
                // The file is written after the Image fields are set. UPLOAD_FOLDER is joined
                // without a separator, so it must end with one, while filePath stores the relative
                // "uploads/" form.
                f.transferTo( new File( "${Constants.UPLOAD_FOLDER}${newFileName}" ) )
                flash.message = 'File Successfully Uploaded'
                redirect(action:show, id: params.id)
            }
            else
            {
                flash.message = 'File cannot be empty'
                redirect(action:show, id: params.id)
            }
        }
            
      
           def editcancel = { 
           def structure = Structure.get( params.id )
               
           redirect(action:show, id: structure.id ) 
       }
    
    /**
     * Structures are paged by params.max and params.offset, which default to STRUC_LEV_PAGE_MAX
     * and 0.
     */
    def list = {
        def property = Property.get(1)
            
        def activities
              
        if (params.model) {
            // latest ten activities of the current user, sorted as requested
            def cactivity = Activity.createCriteria()
            activities = cactivity {
                and {
                    eq('author', session.appUser)
                }
                maxResults(10)
                // When params.model is present, sort field and direction come straight from the
                // request.
                order(params.sort, params.order)
            }
        } else {
            // latest ten activities of the current user, newest first
            def cactivity = Activity.createCriteria()
            activities = cactivity {
                and {
                    eq('author', session.appUser)
                }
                maxResults(10)
                order('beginDate', 'desc')
            }
        }
        Event.list()
        [ structureList: Structure.list(max: params.max ?: Constants.STRUC_LEV_PAGE_MAX, offset: params.offset ?: 0), property: property, activities: activities ]
    }

    def show = {
        def structure = Structure.get( params.id )
            
        def property = Property.get(1)
            
        if(!structure) {
            flash.message = "Structure not found with id ${params.id}"
            redirect(action:list)
        }
        else { 
            // Passing params lets request max, offset and sort values page and order the levels.
            def levels = Level.findAllByStructure(structure, params)
            return [ structure : structure, property: property, levelList: levels ] 
        }
    }

    def delete = {
        def structure = Structure.get( params.id )
        if(structure) {
            structure.delete()
            // The audit text uses the in-memory structure, so its string form and id are still
            // available after delete().
            audit("Delete Structure: $structure, ID: ${structure?.id}", session.appUser?.userName)
            flash.message = "Structure ${structure} deleted"
            redirect(action:list)
        }
        else {
            flash.message = "Structure not found with id ${params.id}"
            redirect(action:list)
        }
    }

    def edit = {
        def structure = Structure.get( params.id )
        def property = Property.get(1)
            
        if(!structure) {
            flash.message = "Structure not found with id ${params.id}"
            redirect(action:list)
        }
        else {
            return [ structure : structure, property: property ]
        }
    }

    def update = {
        def structure = Structure.get( params.id )
        if(structure) {
            // Binds every request parameter onto the loaded record. If validation or save fails,
            // the edit view is rendered with the entered values and errors.
            structure.properties = params
            if(!structure.hasErrors() && structure.save()) {
                audit("Update Structure: $structure, ID: ${structure?.id}", session.appUser?.userName)
                flash.message = "Structure ${structure} updated"
                redirect(action:show,id:structure.id)
            }
            else {
                render(view:'edit',model:[structure:structure])
            }
        }
        else {
            flash.message = "Structure not found with id ${params.id}"
            // Edit runs the same lookup, so an unknown id ends with edit's own not-found message
            // and a redirect to list.
            redirect(action:edit,id:params.id)
        }
    }

    def create = {
        def structure = new Structure()
        structure.properties = params
        return ['structure':structure]
    }

    def save = {
        def structure = new Structure(params)
        structure.createdDate = new Date()
        if(!structure.hasErrors() && structure.save()) {
            audit("Create Structure: $structure, ID: ${structure?.id}", session.appUser?.userName)
            flash.message = "Structure ${structure} created"
            redirect(action:list)
        }
        else {
            render(view:'create',model:[structure:structure])
        }
    }
    /**
     * Records the activity text, the username and the current time.
     */
    def audit = {a,u-> new Audit(entryDate: new Date(), activity: a, username: u).save()}
}
