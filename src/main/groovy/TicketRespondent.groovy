import grails.gorm.annotation.Entity

/**
 * A person who responds to tickets.
 */
@Entity
class TicketRespondent {
	
	/**
	 * First Name
	 */
	String firstName
	
	/**
	 * Middle Name
	 */
	String middleName
	 
	/**
	 * Last Name
	 */
	String lastName
	 
	/**
	 * Department
	 */
	String department

	/**
	 * Designation (e.g. Manager, Technical Support Person)
	 * Can be nullable.
	 */
	String designation

	/**
	 * Primary Email
	 * No validation is done.
	 */
	String emailAddress

	/**
	 * Office Number
	 */
	String officeNumber

	/**
	 * Mobile Number
	 */
	String mobileNumber
	
	/**
	 * Fax Number
	 */
	String faxNumber
	
	/**
	 * Home Number
	 */
	String homeNumber
	
	/**
	 * Validation constraints
	 */
	static constraints = {
		firstName(blank:false)
		middleName(nullable:true)
		lastName(blank:false)
		department(nullable:true)
		designation(nullable:true)
		emailAddress(nullable:true)
		officeNumber(nullable:true)
		mobileNumber(nullable:true)
		faxNumber(nullable:true)
		homeNumber(nullable:true)
	}

	/**
	 * Builds the display text from only the first and last names, joined by one space, so the
	 * middle name, designation and contact numbers never appear; for example, firstName "Ana" and
	 * lastName "Ruiz" give "Ana Ruiz". The interpolated value is coerced to String, and a null
	 * name shows as the text null.
	 */
	String toString()
	{
		"${firstName} ${lastName}"
	}
}
