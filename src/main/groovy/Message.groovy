import grails.gorm.annotation.Entity

/**
 * Models a message an AppUser writes, created as a draft with a creation timestamp and an optional
 * send date. Five optional recipient associations each have a setter that stores the object and,
 * when it is non-null, overwrites recipient with its name. The last non-null recipient assigned
 * therefore decides the recipient text.
 */
@Entity
class Message {
    static final Integer STATUS_DRAFT = 0
    static final Integer STATUS_SENT = 1

    String subject
    String body
    String recipient
    Date createdDate = new Date()
    Date sentDate
    AppUser appUser
    Integer status = STATUS_DRAFT

    Property recipientProperty
    Structure recipientStructure
    Level recipientLevel
    Unit recipientUnit
    Tenant recipientTenant

    /**
     * GORM treats AppUser as the owner, so saves and deletes cascade from the user to its
     * messages.
     */
    static belongsTo = AppUser

    static constraints = {
        subject blank: false
        body blank: false, maxSize: 4000
        sentDate nullable: true
        recipientProperty nullable: true
        recipientStructure nullable: true
        recipientLevel nullable: true
        recipientUnit nullable: true
        recipientTenant nullable: true
    }

    // Each recipient setter also copies the recipient's name into recipient
    void setRecipientProperty(Property property) {
        this.recipientProperty = property
        // A null argument clears the association but leaves recipient holding the earlier name.
        if(this.recipientProperty) {
            this.recipient = this.recipientProperty.name
        }
    }

    void setRecipientStructure(Structure structure) {
        this.recipientStructure = structure
        if(this.recipientStructure) {
            this.recipient = this.recipientStructure.name
        }
    }

    void setRecipientLevel(Level level) {
        this.recipientLevel = level
        if(this.recipientLevel) {
            this.recipient = this.recipientLevel.name
        }
    }

    void setRecipientUnit(Unit unit) {
        this.recipientUnit = unit
        if(this.recipientUnit) {
            this.recipient = this.recipientUnit.name
        }
    }

    void setRecipientTenant(Tenant tenant) {
        this.recipientTenant = tenant
        if(this.recipientTenant) {
            this.recipient = this.recipientTenant.name
        }
    }

    String toString() {
        // Before the first save id is null, so this gives "Message : null".
        return "Message : ${this.id}"
    }
}
