import grails.gorm.annotation.Entity

/**
 * Defines a group with a unique, non-blank name and optional description, linked to many AppUser
 * records.
 */
@Entity
class AppGroup {

        String name
        String description

        static hasMany = [appUser : AppUser
        ]

        static constraints = {
                name(blank: false, unique: true)
                description(nullable:true)
        }

        /**
         * Renders the group as its name alone, leaving out the description.
         */
        String toString(){
                return name
        }
}
