<% def list = model?.tenantList ?: model?.contactList, count = model?.tenantListCount ?: model?.contactListCount ?: 0
   def max = (params.max ?: (params.searchType == '2' ? Constants.SEARCH_CONTACT_PAGE_MAX : Constants.SEARCH_TENANT_PAGE_MAX)) as int, offset = (params.offset ?: 0) as int
   def path = "/search/search?searchType=${params.searchType}&search=${URLEncoder.encode(params.search ?: '', 'UTF-8')}&max=${max}" %>
<h1>Search</h1>
<form method="get" action="<%= h.url('/search/search') %>"><input type="text" name="search" value="<%= h.e(params.search) %>"/>
<select name="searchType"><option value="1">Tenants</option><option value="2"<%= params.searchType == '2' ? ' selected' : '' %>>Contacts</option></select>
<input type="submit" value="Search"/></form>
<% if (params.search) { %><p><%= count %> found</p><%= h.table(list ?: []) %>
<%= h.paginate(path, count, max, offset) %><% } %>
