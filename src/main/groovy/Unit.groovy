import grails.gorm.annotation.Entity

/**
 * Grails domain class for a named unit on a level, with optional tenant, plan image, floor area
 * and description.
 */
@Entity
class Unit {
    String name
    String description
    String floorArea
    Date createdDate

    Tenant tenant
    Level level

    /**
     * Level owns units, so deleting a Level cascades to its units.
     */
    static belongsTo = Level
    Image plan

    /**
     * Only name is required; an empty or blank name fails validation.
     */
    static constraints = {
        name(blank: false)
        description(maxSize: 1000, nullable: true)
        tenant(nullable: true)
        plan(nullable: true)
        floorArea(nullable: true)
    }

    String toString() { name }
}
