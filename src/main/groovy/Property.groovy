import grails.gorm.annotation.Entity

/**
 * Stores a property's contact details, address, images and creation date, with collections of
 * structures, contacts and documents, as a Grails domain class whose constraints block validates
 * each instance before saving.
 */
@Entity
class Property {

    String name
    String phoneNumber
    String faxNumber
    String emailAddress

    String description

    String address1
    String address2

    String city
    String province
    String postalCode

    Date createdDate

    Image image
    Image logo

    static hasMany = [
            structures: Structure,
            contacts : Contact,
            documents: Document
    ]

    /**
     * Only name must be non-blank, and description is capped at 1000 characters; createdDate has
     * no entry here, so Grails' default makes it required.
     */
    static constraints = {
        name(blank: false)
        phoneNumber(nullable: true)
        faxNumber(nullable: true)
        emailAddress(nullable: true)
        description(maxSize: 1000, nullable: true)
        address1(nullable: true)
        address2(nullable: true)
        city(nullable: true)
        province(nullable: true)
        postalCode(nullable: true)
        image(nullable:true)
        logo(nullable:true)
    }

    @Override
    String toString(){
        // Returns the name alone, so lists and logs show the property by name.
        name
    }
}
