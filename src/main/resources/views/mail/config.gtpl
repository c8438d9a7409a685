<h1>SMTP Settings</h1>
<form method="post" action="<%= h.url('/mail/save') %>"><table class="form">
<% ['host', 'port', 'username', 'password'].each { %><tr><th><%= it %></th><td><input type="text" name="<%= it %>" value="<%= h.e(mail[it]) %>"/></td></tr><% } %>
</table><input type="submit" value="Save"/></form>
