<h1>New user</h1>
<form method="post" action="<%= h.url('/appUser/save') %>"><table class="form">
<% ['userName', 'firstName', 'middleName', 'lastName', 'emailAddress'].each { %><tr><th><%= it %></th><td><input type="text" name="<%= it %>" value="<%= h.e(appUser[it]) %>"/></td></tr><% } %>
<% ['password', 'confirmPassword'].each { %><tr><th><%= it %></th><td><input type="password" name="<%= it %>"/></td></tr><% } %>
<% [appGroup: AppGroup, tenant: Tenant].each { name, cls -> %><tr><th><%= name %></th><td><%= h.select(name, cls, appUser[name]?.id) %></td></tr><% } %>
</table><input type="submit" value="Create"/> <%= h.link('Cancel', '/appUser/list') %></form>
