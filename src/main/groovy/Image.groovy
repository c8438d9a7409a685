import grails.gorm.annotation.Entity

//
// This class represents an image file on the system and it's related information
//
@Entity
class Image {

    // original name of the file
    String originalName
    // the name that the file on disk the image is stored as
    String fileName
    // the path to where the file lives on disk
    String filePath
    String contentType
    Long byteSize

    /**
     * Only originalName and byteSize may be null, while the three storage fields must be
     * non-blank, so an image is invalid without a stored name, path and type.
     */
    static constraints = {
        originalName(nullable:true)
        fileName(blank:false)
        filePath(blank:false)
        contentType(blank:false)
        byteSize(nullable:true)
    }

    String toString() {
        // A null id is printed as the text null.
        return "Image : " + id
    }
}
