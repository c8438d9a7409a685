import grails.gorm.annotation.Entity

/**
 * Grails domain class holding a user's login credentials, names and optional contact details, tied
 * to a tenant and an owning group, and shown by surname first.
 */
@Entity
class AppUser {
  String userName
  String password
  String confirmPassword
  String oldPassword
  String newPassword
  String firstName
  String lastName
  String middleName
  String emailAddress
  String sequrityCode
  
  /**
   * GORM does not store these password-change fields in the database.
   */
  static transients = ['confirmPassword', 'oldPassword', 'newPassword']
  Tenant tenant
  AppGroup appGroup
  static belongsTo = AppGroup
 
  static constraints = {
    userName(blank:false, unique:true)
    password(blank:false)
    confirmPassword(blank:false)
    oldPassword(blank:false)
    newPassword(blank:false)
    firstName(blank:false)
    lastName(blank:false)
    middleName(nullable:true)
    tenant(nullable:true)
	emailAddress(nullable:true)
	sequrityCode(nullable:true)
  }
  
  /**
   * Groovy truth sends a null or empty middleName to the else branch, so "Doe", "John", "Lee"
   * gives "Doe, John Lee" and "Doe", "John", "" gives "Doe, John".
   */
  String toString() {
    if(middleName) {
      return "${lastName}, ${firstName} ${middleName}"
    } else {
      return "${lastName}, ${firstName}"
    }
  }

}
