/**
 * Serves list, show, create, edit, save, update and delete web actions for SubCategory records,
 * each action written as a closure. Forms flow from create to save and from edit to update, and
 * both go on to show once the save succeeds. Each lookup by id that finds no record puts a message
 * in flash, which survives the redirect, and sends the user to a later action.
 */
class SubCategoryController {
    def index = {
        redirect(action: list, params: params)
    }

    /**
     * Only delete, save and update are limited to POST; the other actions accept any HTTP method.
     */
    def allowedMethods = [delete: 'POST', save: 'POST', update: 'POST']

    def list = {
        if (!params.max) {
            // Writing the default back into params means list(params) pages by 10 when the request
            // gave no max.
            params.max = 10
        }
        [subCategoryList: SubCategory.list(params)]
    }

    def show = {
        def subCategory = SubCategory.get(params.id)
        if (!subCategory) {
            flash.message = "SubCategory not found with id ${params.id}"
            redirect(action: list)
        } else {
            return [subCategory: subCategory]
        }
    }

    def delete = {
        def subCategory = SubCategory.get(params.id)
        if (subCategory) {
            subCategory.delete()
            flash.message = "SubCategory ${params.id} deleted"
            redirect(action: list)
        } else {
            flash.message = "SubCategory not found with id ${params.id}"
            redirect(action: list)
        }
    }

    def edit = {
        def subCategory = SubCategory.get(params.id)
        if (!subCategory) {
            flash.message = "SubCategory not found with id ${params.id}"
            redirect(action: list)
        }
        else {
            return [subCategory: subCategory]
        }
    }

    def update = {
        def subCategory = SubCategory.get(params.id)
        if (subCategory) {
            // The request params are bound onto the loaded record. If validation or save fails,
            // the edit view is rendered again with the same object, so its errors stay visible.
            subCategory.properties = params
            if (!subCategory.hasErrors() && subCategory.save()) {
                flash.message = "SubCategory ${params.id} updated"
                redirect(action: show, id: subCategory.id)
            }
            else {
                render(view: 'edit', model: [subCategory: subCategory])
            }
        }
        else {
            flash.message = "SubCategory not found with id ${params.id}"
            // The edit action does its own lookup of the same missing id and then redirects on to
            // list.
            redirect(action: edit, id: params.id)
        }
    }

    def create = {
        def subCategory = new SubCategory()
        subCategory.properties = params
        return ['subCategory': subCategory]
    }

    def save = {
        def subCategory = new SubCategory(params)
        if (!subCategory.hasErrors() && subCategory.save()) {
            flash.message = "SubCategory ${subCategory.id} created"
            redirect(action: show, id: subCategory.id)
        }
        else {
            render(view: 'create', model: [subCategory: subCategory])
        }
    }
}
