/**
 * Named category holding many SubCategory entries; a blank name fails validation, and toString
 * shows the name.
 */
class Category{
	String name
	
	static hasMany = [subCategories: SubCategory]
	
	static constraints = {
		name blank: false	
	}
	String toString(){ name }
}
