import grails.gorm.annotation.Entity

/**
 * Grails domain record of an activity with author, text, place, contact and optional date span,
 * owned by one tenant.
 */
@Entity
class Activity {
    AppUser author
    String detail
    String location
    String contact
    Date createdDate
    Date beginDate
    Date endDate

    Tenant tenant
    static belongsTo = Tenant

    /**
     * Unlisted properties like author and createdDate stay required under Grails defaults.
     */
    static constraints = {
        detail blank: false, maxSize: 1000
        beginDate nullable: true
        endDate nullable: true
        location nullable: true
        contact nullable: true
    }

    String toString() {
        "Activity : $id"
    }
}
