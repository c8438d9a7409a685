<h1><%= session.messageStatus as int == Message.STATUS_SENT ? 'Sent messages' : 'Draft messages' %></h1>
<p><%= h.link('Drafts', "/message/list?messageStatus=${Message.STATUS_DRAFT}") %> <%= h.link('Sent', "/message/list?messageStatus=${Message.STATUS_SENT}") %> <%= h.link('New message', '/message/create') %></p>
<%= h.table(messageList) %>
<% def max = params.max as int, offset = params.offset as int %><p><% if (offset > 0) { %><%= h.link('Previous', "/message/list?offset=${Math.max(0, offset - max)}") %> <% } %><% if (offset + max < session.listSize) { %><%= h.link('Next', "/message/list?offset=${offset + max}") %><% } %></p>
