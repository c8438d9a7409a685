import grails.gorm.annotation.Entity

/**
 * Holds one tenant's contact details, logo, lease and occupancy dates and rent, with one-to-many
 * links to users, documents, units, contacts, notes, events and activities, and validation rules
 * where only the name is required.
 */
@Entity
class Tenant {

    String name
    String company
    String description
    String taxID
    String phoneNumber
    String faxNumber
    String mobile
    String emailAddress

    Image logo
    /**
     * Each date starts as the moment the object is built, so a new tenant has all five dates set
     * unless they are overwritten or explicitly set to null.
     */
    Date createdDate  = new Date()
    Date moveInDate = new Date()
    Date moveOutDate = new Date()
    Date leaseStartDate = new Date()
    Date leaseEndDate = new Date()
    Float rent

    static hasMany = [appUsers: AppUser, documents: Document, units: Unit, contacts: Contact, notes: TenantNotes, events: Event, activities: Activity]

    /**
     * Description is limited to 1000 characters.
     */
    static constraints = {
        name blank: false, nullable: false
        taxID nullable: true
        phoneNumber nullable: true
        faxNumber nullable: true
        emailAddress nullable: true
        description maxSize: 1000, nullable: true
        logo nullable: true
        mobile nullable: true
        company nullable: true
        moveInDate nullable:true
        moveOutDate nullable:true
        leaseStartDate nullable:true
        leaseEndDate nullable:true
        rent nullable:true
        createdDate nullable:true

    }

    // display the tenant by its name
    String toString(){
        name
    }
}
