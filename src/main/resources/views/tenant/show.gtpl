<% def t = tenant.id, q = "tenant.id=${t}" %>
<h1>Tenant <%= h.e(tenant) %></h1>
<table class="show" id="tenant"><% h.fields(tenant).each { %><tr><th><%= h.e(it.name) %></th><td><%= h.value(tenant[it.name]) %></td></tr><% } %></table>
<% if (tenant.logo?.filePath) { %><img src="<%= h.url('/' + tenant.logo.filePath) %>" alt="logo"/><% } %>
<p><%= h.link('Edit', "/tenant/edit/${t}") %> <%= h.link('New Note', "/tenantNotes/create?${q}") %> <%= h.link('New Contact', "/contact/create?${q}&page=tenant") %>
<%= h.link('New Document', "/document/create?${q}") %> <%= h.link('Log Event', "/event/create?${q}") %> <%= h.link('Schedule Activity', "/activity/create?${q}") %></p>
<form method="post" action="<%= h.url("/tenant/delete/${t}") %>"><%= h.hidden('unit.id', params.unit?.id) %><input type="submit" value="Delete"/></form>
<form method="post" enctype="multipart/form-data" action="<%= h.url("/tenant/upload/${t}") %>"><input type="file" name="file"/><input type="submit" value="Upload Logo"/></form>
<h2>Users</h2><%= h.table(tenant.appUsers) %>
<h2>Units</h2><ul><% tenant.units.each { %><li><%= h.value(it) %> <%= h.link('Unassign', "/tenant/unassign/${t}?unit.id=${it.id}") %></li><% } %></ul>
<h2>Contacts</h2><ul><% tenant.contacts.each { %><li><%= h.e(it) %> <%= h.link('Edit', "/contact/edit/${it.id}?${q}&page=tenant") %>
<form method="post" action="<%= h.url("/contact/delete/${it.id}") %>"><%= h.hidden('tenant.id', t) + h.hidden('page', 'tenant') %><input type="submit" value="Delete"/></form></li><% } %></ul>
<h2>Documents</h2><ul><% tenant.documents.each { %><li><%= h.link(it.originalName, '/' + it.filePath) %> <%= h.e(it.description) %> <%= h.link('Delete', "/document/delete/${it.id}?${q}") %></li><% } %></ul>
<h2>Notes</h2><%= h.table(notes) %>
<h2>Events</h2><p>Sort: <%= h.link('date', "/tenant/show/${t}?event=1&sort=actionDate&order=asc") %> <%= h.link('detail', "/tenant/show/${t}?event=1&sort=detail&order=asc") %></p><%= h.table(events) %>
<h2>Activities</h2><p>Sort: <%= h.link('date', "/tenant/show/${t}?activity=1&sort=beginDate&order=asc") %> <%= h.link('detail', "/tenant/show/${t}?activity=1&sort=detail&order=asc") %></p>
<ul><% activities.each { %><li><%= h.e(it.detail) %> <%= h.value(it.beginDate) %> <%= h.link('Edit', "/activity/edit?activities.id=${it.id}&${q}") %></li><% } %></ul>
<h2>Add User</h2>
<form method="post" action="<%= h.url('/tenant/addUser') %>"><%= h.hidden('tenant.id', t) %>
<p>Username <input type="text" name="userName"/> Password <input type="password" name="password"/> Confirm <input type="password" name="confirmPassword"/></p>
<p>First name <input type="text" name="firstName"/> Last name <input type="text" name="lastName"/> Email <input type="text" name="emailAddress"/></p>
<input type="submit" value="Add User"/></form>
