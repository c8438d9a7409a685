import grails.gorm.annotation.Entity

/**
 * Tenant-owned event record whose detail must be non-blank and at most 1000 characters.
 */
@Entity
class Event {
    AppUser author
    String detail
    Date createdDate
    Date actionDate
    static belongsTo = Tenant
    Tenant tenant

    static constraints = {
        detail(blank:false, maxSize: 1000)
    }

    String toString(){
        // Unsaved events show a null id here.
        return "Event : ${this.id}"
    }
}
