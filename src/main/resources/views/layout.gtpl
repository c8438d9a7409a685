<!DOCTYPE html>
<html><head><meta charset="UTF-8"/><title>MyTMS</title></head>
<body>
<% if (session.appUser && session.menu) { %><ul class="menu">${session.menu}<li><a href="${h.url('/appUser/logout')}">Logout</a></li></ul><% } %>
<% if (flash.message) { %><div class="message">${h.e(flash.message)}</div><% } %>
${body}
</body></html>
