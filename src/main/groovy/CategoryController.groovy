/**
 * Grails controller closures that page, show and create categories. list sets max to 10 when the
 * request has none and passes all params to Category.list, so offset and sort ride along. show
 * sends an unknown id back to list with a flash message. save binds params into a new Category; if
 * validation or the save fails, it re-renders create with the unsaved object so its errors
 * display. Only POST reaches save.
 */
class CategoryController {
    def index = {
        redirect(action: list, params: params)
    }

    def allowedMethods = [save: 'POST']

    def list = {
        if (!params.max) {
            params.max = 10
        }
        [categoryList: Category.list(params)]
    }

    def show = {
        def category = Category.get(params.id)
        if (!category) {
            flash.message = "Category not found with id ${params.id}"
            redirect(action: list)
        } else {
            return [category: category]
        }
    }

    def create = {
        def category = new Category()
        category.properties = params
        return ['category': category]
    }

    def save = {
        def category = new Category(params)
        if (!category.hasErrors() && category.save()) {
            flash.message = "Category ${category.id} created"
            redirect(action: show, id: category.id)
        }
        else {
            render(view: 'create', model: [category: category])
        }
    }
}
