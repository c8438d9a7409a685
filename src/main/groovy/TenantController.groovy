/**
 * Grails controller whose closure actions manage tenant records: listing, showing, creating,
 * editing and deleting them, linking them to units, storing an uploaded logo, and adding a login
 * user for a tenant. Each action reads the request params map and ends by returning a model for
 * its matching view, rendering a named view, or redirecting, often to a level or unit page chosen
 * by which id params are present. Create, update and delete each write an Audit row through the
 * audit closure, using the session user's name. Messages for the next page travel in flash.
 */
class TenantController {

    /**
     * The incoming params are passed on so paging and sort values survive the hop to list.
     */
    def index = { redirect(action:list,params:params) }

    /**
     * Grails reads this map to limit delete, save and update to POST requests.
     */
    def allowedMethods = [delete:'POST', save:'POST', update:'POST']   

    def upload = {
        def f = request.getFile('file')
        if(!f.empty){
            def theTenant = Tenant.get(params.id)
            def generator = new Random()
            // Stored name is the hex random int, then the hex current millis, then the client
            // file's base name; for example nextInt 255, millis 4096 and "C:\pics\logo.png" give
            // "ff1000_logo.png".
            def newFileName = Integer.toHexString(generator.nextInt()) + Long.toHexString(System.currentTimeMillis()) + "_${baseName(f.originalFilename)}"

            // With no saved logo, a new Image row is created; otherwise the existing Image's
            // fields are overwritten in place, so a tenant keeps one Image row and this action
            // does not delete the earlier file.
            if(!theTenant?.logo?.id){
                theTenant.logo = new Image(
                        originalName: f.originalFilename,
                        fileName: newFileName,
                        filePath: "uploads/${newFileName}",
                        contentType: f.contentType,
                        byteSize: f.bytes.size()).save()
            }else{
                theTenant.logo.originalName = f.originalFilename
                theTenant.logo.fileName = newFileName
                theTenant.logo.filePath = "uploads/${newFileName}"
                theTenant.logo.contentType = f.contentType
                theTenant.logo.byteSize = f.bytes.size()
            }
            // The folder constant is joined straight to the name, so it must end in a path
            // separator.
            f.transferTo( new File("${Constants.UPLOAD_FOLDER}${newFileName}") )
            flash.message = 'File Successfully Uploaded'
            redirect(action: show, id: params.id)
        }
        else {
            flash.message = 'File cannot be empty'
            redirect(action: show, id: params.id)
        }
    }

    /**
     * Safe navigation means a missing tenant skips the link silently; the return page is the level
     * when a level id was sent, else the unit.
     */
    def tenantaddtounits = {
        def theTenant = Tenant.get(params.id)
        theTenant?.addToUnits(Unit.get(params.unit?.id))
        if(params.level?.id){
            redirect(controller: 'level', action: show, id: params.level?.id)
        }else{
            redirect(controller: 'unit', action: show, id: params.unit?.id)
        }

    }

    /**
     * Cancelling returns to the same page a completed assign would.
     */
    def assigncancel = {
        if(params.level?.id){
            redirect(controller: 'level', action: show, id: params.level?.id)
        }else{
            redirect(controller: 'unit', action: show, id: params.unit?.id)
        }
    }

    /**
     * Unlike assign, this always returns to the unit page.
     */
    def unassign = {
        def theTenant = Tenant.get(params.id)
        def theUnit = Unit.get(params.unit?.id)

        theTenant.removeFromUnits(theUnit)
        redirect(controller: 'unit', action: show, id: params.unit?.id)
    }

    def assign = {
        def theTenant = Tenant.get(params.id)
        def theUnit = Unit.get(params.unit?.id)

        theTenant.addToUnits(theUnit)
        if(params.level?.id){
            redirect(controller: 'level', action: show, id: params.level?.id)
        }else{
            redirect(controller: 'unit', action: show, id: params.unit?.id)
        }

    }

    def createcancel = {
        if(params.prevuri){
            // Strips the "/appname" context prefix so redirect(uri) does not add it twice;
            // "/app/unit/show/3" with app.name "app" becomes "/unit/show/3".
            redirect(uri:params.prevuri.replace('/'+grailsApplication.metadata['app.name'],""))
        } else {
            redirect(controller: 'structure', action:list)
        }
    }

    def editcancel = {
        def tenant = Tenant.get(params.id)
        redirect(action:show,id:tenant.id,params:["unit.id":params.unit?.id])
    }

    def list = {
        if(!params.max) params.max = 10  
        [ tenantList: Tenant.list( params ) ]
    }

    def show = {

         def tenant = Tenant.get( params.id )

        def notes = TenantNotes.findAll('from TenantNotes as n where n.tenant= ?0 order by createdDate desc',
                [tenant])
        //sort Events
        def sortEvent = 'desc'
        def sortByEvent = 'actionDate'

        if(params.event) {
            // The event and activity flags share the same sort and order params, so the flag
            // decides which table the requested sort applies to; otherwise events sort by
            // actionDate descending.
            sortEvent = params.order
            sortByEvent = params.sort
        }

        def cevents = Event.createCriteria()
        def events = cevents {
            and {
                eq("tenant",tenant)
            }
            // Only the first ten rows are loaded for each table.
            maxResults(10)
            order(sortByEvent,sortEvent)
        }

        //sort Activities
        def sortActivity = 'desc'
        def sortByActivity = 'beginDate'

        if(params.activity) {
            sortActivity = params.order
            sortByActivity = params.sort
        }

        def cactivity = Activity.createCriteria()
        def activities = cactivity {
            and {
                eq("tenant",tenant)
            }
            maxResults(10)
            order(sortByActivity,sortActivity)
        }

        if(!tenant) {
            flash.message = "Tenant not found with id ${params.id}"
            redirect(action:list)
        }
        else {
            return [ tenant : tenant, notes: notes, events: events, activities: activities ]
        }




    }
     
    /**
     * The new user is bound from params and placed in the group whose id is Constants.TENANT.
     */
    def addUser = {
        def appUser = new AppUser(params)
        def appGroup = AppGroup.get(Constants.TENANT)
        def tenant = Tenant.get(params.tenant.id)
        appUser.appGroup = appGroup
        appUser.tenant = tenant
        if(appUser.password != appUser.confirmPassword){
            flash.message = 'Passwords did not match.'
            // On a password mismatch the form is rendered again with the bound user, not
            // redirected.
            render(view:'create',model:[appUser:appUser])
        }else if(!appUser.hasErrors() && appUser.save()) {
            flash.message = "User ${appUser} created"
            redirect(action:'show',id:params.tenant.id)
        } else {
            flash.message = "appUser.userName Already Taken"
            redirect(action:'show',id:params.tenant.id)
        }
    }
     
    def delete = {
        def tenant = Tenant.get( params.id )
        if(tenant) {
             // Each unit link is removed before the tenant is deleted; copying to a list first
             // avoids changing the collection while looping over it.
             if(tenant.units) {
                 def unitList = tenant.units.toList()
                 for (int i = 0; i < unitList.size(); i++) {
                     tenant.removeFromUnits(unitList.get(i))
                 }
             }
             tenant.delete()
             
             // The deleted tenant's text and id are still held in memory, so the audit line can
             // name it.
             audit("Delete Tenant: ${tenant}, ID: ${tenant?.id}",session.appUser?.userName)
             
             flash.message = "Tenant ${tenant} deleted"
             redirect(controller:'unit', action:show,id:params.unit?.id)
        } else {
        
        	flash.message = "Tenant not found with id ${params.id}"
            redirect(action:list)
        }
    }

    def edit = {
        def tenant = Tenant.get( params.id )

        if(!tenant) {
            flash.message = "Tenant not found with id ${params.id}"
            redirect(action:list)
        }
        else {
           return [ tenant : tenant ]
        }
    }

    def update = {
        def tenant = Tenant.get( params.id )
        if(tenant) {
        	// Binding params may set validation errors; on failure, the edit view shows them.
        	tenant.properties = params
            if(!tenant.hasErrors() && tenant.save()) {
            
            	audit("Update Tenant: ${tenant}, ID: ${tenant?.id}",session.appUser?.userName)
            	
                flash.message = "Tenant ${tenant} updated"
                redirect(action:show,id:tenant.id,params:["unit.id":params.unit?.id])
            }
            else {
                render(view:'edit',model:[tenant:tenant])
            }
        }
        else {
        	
            flash.message = "Tenant not found with id ${params.id}"
            // The edit action then finds no tenant either and sends the user on to list.
            redirect(action:edit,id:params.id)
        }
    }

    def create = {
        def tenant = new Tenant()
        return ['tenant':tenant]
    }

    def save = {
        def tenant = new Tenant()

		tenant.properties = params
        tenant.createdDate = new Date()  
         
        println tenant.errors
        println tenant.hasErrors() 
        if(!tenant.hasErrors() && tenant.save()) {
        
         	audit("Create Tenant: ${tenant}, ID: ${tenant?.id}",session.appUser?.userName)
         	
            if(params.prevuri) {
                flash.message = "Tenant ${tenant} created"
                redirect(uri:params.prevuri.replace('/'+grailsApplication.metadata['app.name'],""))
            } else {
                flash.message = "Tenant ${tenant} created"
                redirect(controller: 'structure', action:list)
            }
        }
        else {
        	flash.message = "Could not create new Tenant.  Please provide complete informaton."
            render(view:'create',model:[tenant:tenant])
        }
    }
    
    /**
     * Takes the activity text and the username, which is null when no user is in the session.
     */
    def audit = { a, u ->
    
    	new Audit(
    		entryDate: new Date(),
    		activity: a,
    		username: u ).save()
    
    }

    /**
     * Keeps only the text after the last "/" or "\", since some browsers send a full client path;
     * with no separator, max(-1,-1)+1 is 0 and the whole name stays, and null becomes "".
     */
    private static String baseName(String name) {
        def n = name ?: ''
        return n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1)
    }
    
    
    
}
