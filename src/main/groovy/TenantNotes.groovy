import grails.gorm.annotation.Entity

/**
 * Grails domain class storing a note by an AppUser on a Tenant.
 */
@Entity
class TenantNotes {

    static belongsTo = Tenant

    AppUser author
    String detail
    Date createdDate
    Tenant tenant

    /**
     * Unlisted properties keep the GORM default of non-nullable.
     */
    static constraints = {

        detail(blank: false, maxSize: 1000)

    }

    String toString() { "TenantNotes : ${ id }" }

}
