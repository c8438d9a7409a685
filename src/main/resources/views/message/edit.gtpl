<% def kinds = [recipientProperty: Property, recipientStructure: Structure, recipientLevel: Level, recipientUnit: Unit, recipientTenant: Tenant] %>
<h1>${h.e(message)}</h1>
<form method="post" action="<%= h.url('/message/update') %>"><%= h.hidden('id', message.id) %>
<table class="form"><% kinds.each { name, cls -> def chosen = message[name]?.id %>
<tr><th><%= name %></th><td><%= h.select(name, cls, chosen) %></td></tr><% } %>
<tr><th>subject</th><td><input type="text" name="subject" value="<%= h.e(message.subject) %>"/></td></tr>
<tr><th>body</th><td><textarea name="body"><%= h.e(message.body) %></textarea></td></tr></table>
<input type="submit" value="Update"/><% ['saveDraft': 'Save draft', 'sendDraft': 'Send', 'resend': 'Resend'].each { action, label -> %> <input type="submit" value="<%= label %>" formaction="<%= h.url('/message/' + action) %>"/><% } %></form>
