<h1><%= session.messageStatus as int == Message.STATUS_SENT ? 'Sent messages' : 'Draft messages' %></h1>
<p><%= h.link('Drafts', "/message/list?messageStatus=${Message.STATUS_DRAFT}") %> <%= h.link('Sent', "/message/list?messageStatus=${Message.STATUS_SENT}") %> <%= h.link('New message', '/message/create') %></p>
<%= h.table(messageList) %>
<%= h.paginate('/message/list', session.listSize, params.max as int, params.offset as int) %>
