import grails.gorm.annotation.Entity

/**
 * Holds one logged activity with its user and date, and requires all three fields to be present
 * and non-blank.
 */
@Entity
class Audit {
    Date entryDate
    String activity
    String username
    static constraints = {
        entryDate blank: false, nullable: false
        activity blank: false, nullable: false
        username blank: false, nullable: false
    }

    /**
     * The id comes from the persistence layer, so it prints null before the record is saved.
     */
    String toString() {
        "Audit : ${id}"
    }
}
