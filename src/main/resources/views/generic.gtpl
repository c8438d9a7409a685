<h1>${h.e(controllerName)} ${h.e(viewName)}</h1>
<% model.each { name, value ->
     if (value instanceof Collection) { %><h2><%= h.e(name) %></h2><%= h.table(value) %><%
     } else if (h.isDomain(value) && name == controllerName && viewName in ['create', 'edit', 'config']) { %><%= h.form(name, value, viewName, params) %><%
     } else if (h.isDomain(value)) { %><h2><%= h.e(name) %></h2><%= h.show(name, value) %><%
       if (name == controllerName && value.id) {
         if (h.hasAction('edit')) { %><p><%= h.link('Edit', "/${controllerName}/edit/${value.id}") %></p><% }
         if (h.hasAction('delete')) { %><form method="post" action="<%= h.url("/${controllerName}/delete/${value.id}") %>"><%= (params.findAll { it.key in h.CARRIED } + (model.level ? ['level.id': model.level.id] : [:])).collect { h.hidden(it.key, it.value) }.join('') %><input type="submit" value="Delete"/></form><% }
         if (h.hasAction('upload')) { %><form method="post" enctype="multipart/form-data" action="<%= h.url("/${controllerName}/upload/${value.id}") %>"><input type="file" name="file"/><input type="submit" value="Upload"/></form><% }
       }
     } else if (value != null) { %><p><%= h.e(name) %>: <%= h.e(value) %></p><% }
   } %>
<% def paged = actionName == 'list' && params.max ? webhost.Binder.domains.find { it.simpleName.uncapitalize() == controllerName } : null
   if (paged) { %><%= h.paginate("/${controllerName}/list?max=${params.max}", paged.count(), params.max as int, (params.offset ?: 0) as int) %><% } %>
<p><% if (h.hasAction('list')) { %><%= h.link('List', "/${controllerName}/list") %> <% } %><% if (h.hasAction('create')) { %><%= h.link('Create', "/${controllerName}/create") %><% } %></p>
