import grails.gorm.annotation.Entity

/**
 * Grails domain entity owned by a Category, requiring a non-blank name, which also serves as its
 * display text.
 */
@Entity
class SubCategory {
	String name
	Category category
	static def belongsTo = Category
	static def constraints = {
		name(blank:false)
	}
	String toString() {
		return name
	}
}
