<% def max = params.max as int, offset = (params.offset ?: 0) as int %>
<h1>Level ${h.e(level)}</h1>
<p>Structure: <%= h.link(structure, "/structure/show/${structure.id}") %></p>
<table class="show" id="level"><tr><th>name</th><td>${h.e(level.name)}</td></tr><tr><th>description</th><td>${h.e(level.description)}</td></tr><tr><th>floorArea</th><td>${h.e(level.floorArea)}</td></tr></table>
<% if (level.plan?.filePath) { %><img src="<%= h.url('/' + level.plan.filePath) %>" alt="plan"/><% } %>
<h2>Units</h2><%= h.table(unitList) %>
<%= h.paginate("/level/show/${level.id}", Unit.countByLevel(level), max, offset) %>
<p><%= h.link('New Unit', "/unit/create?level.id=${level.id}") %> <%= h.link('Edit', "/level/edit/${level.id}") %></p>
<form method="post" action="<%= h.url("/level/delete/${level.id}") %>"><%= h.hidden('structure.id', structure.id) %><input type="submit" value="Delete"/></form>
<form method="post" enctype="multipart/form-data" action="<%= h.url("/level/upload/${level.id}") %>"><input type="file" name="file"/><input type="submit" value="Upload"/></form>
