/**
 * Grails domain entity owned by a Category, requiring a non-blank name, which also serves as its
 * display text.
 */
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
