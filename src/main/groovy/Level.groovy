import grails.gorm.annotation.Entity

/**
 * Represents a Level of a building
 */
@Entity
class Level {

    String name
    String description
    String floorArea
    Date createdDate
    Image plan
    Structure structure

	/**
	 * Saving or deleting the owning Structure cascades to its levels.
	 */
	static belongsTo = Structure
	static hasMany = [units:Unit]

    /**
     * Unlisted properties, like createdDate and structure, stay required by Grails' default
     * non-null rule.
     */
    static constraints = {
		name( blank:false )
		description( maxSize: 1000, nullable: true )
        plan( nullable:true )
        floorArea( nullable: true )


	}
	
	/**
	 * Returns name, which validation requires to be non-blank.
	 */
	String toString() {
		return name
	}
}
