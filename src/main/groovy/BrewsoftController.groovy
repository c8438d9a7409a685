/**
 * Holds two action closures with empty bodies, so neither runs any logic itself.
 */
class BrewsoftController {

    def index = {}

    def about = {}
	
}
