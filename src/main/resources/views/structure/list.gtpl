<% def max = (params.max ?: Constants.STRUC_LEV_PAGE_MAX) as int, offset = (params.offset ?: 0) as int %>
<h1>${h.e(property)}</h1>
<h2>Structures</h2><%= h.table(structureList) %>
<p><% if (offset > 0) { %><%= h.link('Previous', "/structure/list?offset=${Math.max(0, offset - max)}") %> <% } %><% if (offset + max < Structure.count()) { %><%= h.link('Next', "/structure/list?offset=${offset + max}") %><% } %></p>
<p><%= h.link('New Structure', "/structure/create?property.id=${property?.id}") %></p>
<h2>Activities</h2><%= h.table(activities) %>
