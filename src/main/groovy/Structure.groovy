import grails.gorm.annotation.Entity

/**
 * Grails domain record owned by a Property, linking an optional image plus many levels and
 * documents, and validating its text fields.
 */
@Entity
class Structure {

    String name
    String description
    String location
    Date createdDate

    Image image
    Property property

    // associations
    static belongsTo = Property
    static hasMany = [ levels: Level, documents: Document ]

    // constraints
    static constraints = {
        name blank:false
        location nullable:true
        description maxSize:1000, nullable:true
        image nullable:true
    }

    /**
     * Validation rejects a blank name, so saved records show a readable label.
     */
    String toString() {
        return name
    }

}
