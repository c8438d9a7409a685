/**
 * Uploads documents and attaches each one to a tenant, a structure or a property, and deletes
 * them, using Grails-style closure actions. create builds an empty Document and loads whichever
 * owner the request names, so the form can show it. save writes the uploaded file under a
 * generated name, links the record to an owner and redirects back to that owner. delete removes a
 * record and returns to the tenant page. Both create and save check the owners in the order
 * tenant, structure, property, so the first one present wins.
 */
class DocumentController {

    def index = { }

    def allowedMethods = [save:'POST', delete:'GET']

    def create ={
        def document = new Document()

        if(params.tenant != null) {
            def tenant = Tenant.get(params.tenant.id)
            return [tenant: tenant, document: document]
        } else if(params.structure != null) {
            def structure = Structure.get(params.structure.id)
            return[structure: structure, document:document]
        } else if(params.property != null) {
            def property = Property.get(params.property.id)
            return[property: property, document:document]
        }

     }

    /**
     * The redirect always reads params.tenant.id, even when the document is not found.
     */
    def delete = {
        def document = Document.get(params.id)
        if(document) {
            document.delete()
            // Flash message
            flash.message = "Document ${document.originalName} was deleted"
        } else {
            flash.message = "Document not found with id ${params.id}"
        }

        redirect(controller:'tenant', action:'show', id:params.tenant.id )

    }

    def save = {
        def document = new Document()

        def file = request.getFile('file')

        if(!file.empty){
            // get a new file name
            def generator = new Random()

            // Cuts everything up to the last slash or backslash, so "C:\docs\a.pdf" becomes
            // "a.pdf".
            def baseName = file.originalFilename.replaceAll(/^.*[\\\/]/, '')

            // Puts a random hex int and the hex millisecond clock in front of the base name, so
            // two uploads of "a.pdf" get different stored names.
            def newFileName = Integer.toHexString(generator.nextInt()) +
                    Long.toHexString(System.currentTimeMillis()) +
                    "_"+baseName

            // keep the name the file was uploaded with
            document.originalName = file.originalFilename

            document.fileName = newFileName
            document.filePath = "uploads/" + newFileName
            document.contentType = file.contentType
            document.description = params.description
            document.byteSize = file.bytes.size()
            document.dateUploaded = new Date()
            document.appUser = session.appUser
            // An empty string means an owner is not set, so the form must send all three id
            // fields.
            if(params.tenant.id != "") {
                def tenant = Tenant.get(params.tenant.id)
                document.tenant = tenant

            } else if(params.structure.id != ""){
                def structure = Structure.get(params.structure.id)
                document.structure = structure
            } else if(params.property.id != "") {
                def property = Property.get(params.property.id)
                document.property = property
            }
            // If validation fails, nothing is written to disk and the form is shown again with the
            // document's owner.
            if(!document.save()) {
                flash.message = "Cannot upload this Document"
                render(view:'create', model:[document:document, tenant:document.tenant, structure:document.structure, property:document.property])
                return
            }

             //put the file in the right place
            file.transferTo( new File("${Constants.UPLOAD_FOLDER}${newFileName}"))

            flash.message = "File Successfully Uploaded"
            if(params.tenant.id != "") {
                redirect(controller:'tenant', action:'show', id:params.tenant.id )
            } else if(params.structure.id != ""){
                redirect(controller:'structure', action:'show', id:params.structure.id )
            } else if(params.property.id != "") {
                // Property uploads go to the structure list.
                redirect(controller:'structure', action:'list')
            }

        } else {
            // Nothing is saved, and the owner id is passed back so create can look it up again.
            flash.message = 'File cannot be empty'
            if(params.tenant.id != "") {
                redirect(action:'create', params:['tenant.id':params.tenant.id])
            } else if(params.structure.id != ""){
                redirect(action:'create', params:['structure.id':params.structure.id])
            } else if(params.property.id != "") {
                redirect(action:'create', params:['property.id':params.property.id])
            }

        }

     }


}
