/**
 * Grails controller actions that find tenants by name, or contacts by first, middle or last name,
 * using LIKE substring patterns, and return a model map with one page of results plus a total
 * count for pagination. The contact search and searchtenant hand paging and sorting to two
 * criteria helpers, which read max, offset, sort and order from the request params and fall back
 * to defaults. searchtenantcancel returns the user to a level or unit show page.
 */
class SearchController{
    def index = {
        redirect(action: search, params: params)
    }

    def search = {
        if(params.searchType == '1'){
            if(params.search){
                def tenantListCount = Tenant.countByNameLike("%${params.search}%")
                // The list is queried only when the count is positive, so zero matches falls
                // through to the null model.
                if(tenantListCount > 0) {
                    if (!params.max) params.max = Constants.SEARCH_TENANT_PAGE_MAX
                    def tenantList = Tenant.findAllByNameLike("%${params.search}%", params)
                    return ['tenantList': tenantList, 'tenantListCount': tenantListCount]
                }
            }
        }

        else if(params.searchType == '2'){
            if(params.search){
                // The count uses the same three OR'd name patterns as contactCriteriaQuery, so the
                // total agrees with the paged list.
                def contactListCount = Contact.countByFirstNameLikeOrMiddleNameLikeOrLastNameLike("%${params.search}%", "%${params.search}%", "%${params.search}%")
                def criteria = ['firstName':"%${params.search}%","lastName":"%${params.search}%","middleName":"%${params.search}%"]
                def contactList =  contactCriteriaQuery(criteria,params)
                return ['contactList': contactList, 'contactListCount': contactListCount]
            }
        }
        return null
    }

    def searchtenantcancel = {
         if(params.level?.id){
             redirect(controller: "level", action: "show", id: params.level?.id)
         }
         else{
             redirect(controller: "unit", action: "show", id: params.unit?.id)
         }
         return null
    }

    def searchtenant = {
        if(params.search){
            def tenantListCount = Tenant.countByNameLike("%${params.search}%")
            def criteria = ['name':"%${params.search}%"]
            def tenantList = tenantCriteriaQuery(criteria,params)
            return ['tenantList': tenantList, 'tenantListCount': tenantListCount]
        }
        return null
    }

    List tenantCriteriaQuery(criteria,params){
        def c = Tenant.createCriteria()
        def max = params.max
        if(!max) max = Constants.SEARCH_TENANT_PAGE_MAX
        def offset = params.offset
        if(!offset) offset = 0
        def results = c.list(max:max, offset: offset){
            // In this and block every entry must match; searchtenant passes one name entry, so
            // this is a single LIKE.
            and{
                for(entry in criteria) {
                        like(entry.key, entry.value)
                }
            }
            def sort = params.sort
            if(!sort) sort = 'name'
            def sortOrder = params.order
            if(!sortOrder) sortOrder = 'asc'
            order(sort,sortOrder)
        }
        return results
    }


    List contactCriteriaQuery(criteria,params){
         def c = Contact.createCriteria()
         def max = params.max
         if(!max) max = Constants.SEARCH_CONTACT_PAGE_MAX
         def offset = params.offset
         if(!offset) offset = 0
         def results = c.list(max:max, offset: offset){
             // A contact matches if any name field contains the term, e.g. "ann" matches firstName
             // "Joanna".
             or{
                 for(entry in criteria) {
                     like(entry.key, entry.value)
                 }
             }
             def sort = params.sort
             if(!sort) sort = 'firstName'
             def sortOrder = params.order
             if(!sortOrder) sortOrder = 'asc'
             order(sort,sortOrder)
         }
         return results
     }
}
