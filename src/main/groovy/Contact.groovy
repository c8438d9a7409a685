import grails.gorm.annotation.Entity

/**
 * Holds a person's names, job title, email and phone numbers, linked optionally to a Property or a
 * Tenant. Validation requires non-blank first and last names and lets every other field be null.
 */
@Entity
class Contact {

    String firstName
    String lastName
    String middleName
    String designation
    String emailAddress
    String officeNumber
    String mobileNumber
    String faxNumber
    String homeNumber

    Tenant tenant
    Property property

   /**
    * Marks Property and Tenant as owners, so GORM cascades their saves and deletes to this
    * contact.
    */
   static belongsTo = [Property, Tenant]

    static constraints = {
      firstName ( blank:false)
      middleName( nullable:true)
      lastName  (blank:false)
      designation(nullable:true)
      emailAddress(nullable:true)
      officeNumber(nullable:true)
      mobileNumber(nullable:true)
      faxNumber(nullable:true)
      homeNumber(nullable:true)
      property(nullable:true)
        tenant(nullable:true)
    }


    /**
     * Formats as surname first, for example "Doe, Jane Q".
     */
    String toString() { "$lastName, $firstName${middleName ? " $middleName" : ''}" }
}
