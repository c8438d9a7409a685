<% def prevuri = params.prevuri ?: params.uri %>
<h1>Profile of <%= h.e(appUser) %></h1>
<form method="post" action="<%= h.url('/appUser/update') %>"><%= h.hidden('id', appUser.id) %><% if (prevuri) { %><%= h.hidden('prevuri', prevuri) %><% } %><table class="form">
<% ['firstName', 'middleName', 'lastName', 'emailAddress'].each { %><tr><th><%= it %></th><td><input type="text" name="<%= it %>" value="<%= h.e(appUser[it]) %>"/></td></tr><% } %>
<% ['oldPassword', 'newPassword', 'confirmPassword'].each { %><tr><th><%= it %></th><td><input type="password" name="<%= it %>"/></td></tr><% } %>
</table><input type="submit" value="Update"/> <%= h.link('Cancel', "/appUser/cancel/${appUser.id}" + (prevuri ? "?prevuri=${URLEncoder.encode(prevuri, 'UTF-8')}" : '')) %></form>
