import grails.gorm.annotation.Entity

/**
 * A Generic File holder.  This domain object represents a file stored on the file system and its
 * associated metadata.
 */
@Entity
class Document {

	String originalName // Original name of the file from the customer's PC
	String fileName // Name within the file system
	String filePath // Path within the file system, not including 'fileName' at the end
	String contentType
	String description

	Long byteSize
	Date dateUploaded
	AppUser appUser
	Tenant tenant

	Structure structure
	Property property

	static belongsTo = Tenant

    /**
     * Grails treats properties left out of this block as required, so description must be set;
     * blank checks also reject empty file names, paths and content types, while byteSize,
     * structure, property and tenant may stay null.
     */
    static constraints = {
		originalName(nullable: true)
		fileName(blank: false)
		filePath(blank: false)
		contentType(blank: false)
		byteSize(nullable: true)
		dateUploaded(nullable: false)
		appUser(nullable: false)
		structure(nullable: true)
		tenant(nullable: true)
		property(nullable: true)
    }

	/**
	 * Before the first save the id is null, which gives "Document : null".
	 */
	public String toString() {"Document : ${this.id}"}
}
