<% def max = (params.max ?: Constants.STRUC_LEV_PAGE_MAX) as int, offset = (params.offset ?: 0) as int %>
<h1>${h.e(property)}</h1>
<h2>Structures</h2><%= h.table(structureList) %>
<%= h.paginate('/structure/list', Structure.count(), max, offset) %>
<p><%= h.link('New Structure', "/structure/create?property.id=${property?.id}") %></p>
<h2>Activities</h2><%= h.table(activities) %>
