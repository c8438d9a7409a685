<h1>Assign a tenant</h1>
<% def kept = params.findAll { it.key in ['unit.id', 'level.id'] && it.value }, carry = kept.collect { "${it.key}=${it.value}" }.join('&') %>
<form method="get" action="<%= h.url('/search/searchtenant') %>"><%= kept.collect { h.hidden(it.key, it.value) }.join('') %>
<input type="text" name="search" value="<%= h.e(params.search) %>"/><input type="submit" value="Search"/></form>
<ul><% (model.tenantList ?: []).each { %><li><%= h.e(it) %> <%= h.link('Assign', "/tenant/assign/${it.id}?${carry}") %></li><% } %></ul>
<p><%= h.link('Cancel', "/search/searchtenantcancel?${carry}") %></p>
