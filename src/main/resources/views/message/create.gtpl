<% def kinds = [property: Property, structure: Structure, level: Level, unit: Unit, tenant: Tenant] %>
<h1>New message</h1>
<form method="post" action="<%= h.url('/message/createDraft') %>">
<table class="form"><% kinds.each { name, cls -> def chosen = params[name + '.id'] %>
<tr><th>To <%= name %></th><td><%= h.select(name, cls, chosen) %></td></tr><% } %>
<tr><th>subject</th><td><input type="text" name="subject" value="<%= h.e(message.subject) %>"/></td></tr>
<tr><th>body</th><td><textarea name="body"><%= h.e(message.body) %></textarea></td></tr></table>
<input type="submit" value="Save draft"/> <input type="submit" value="Send" formaction="<%= h.url('/message/createSend') %>"/></form>
