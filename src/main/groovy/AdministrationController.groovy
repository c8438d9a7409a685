/**
 * Defines a controller with a single index closure that performs no work.
 */
class AdministrationController {

    /**
     * The empty closure body returns null and adds no data.
     */
    def index = {
    }

}
