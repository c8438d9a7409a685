import grails.gorm.annotation.Entity

/**
 * Named category holding many SubCategory entries; a blank name fails validation, and toString
 * shows the name.
 */
@Entity
class Category{
	String name
	
	static hasMany = [subCategories: SubCategory]
	
	static constraints = {
		name blank: false	
	}
	String toString(){ name }
}
