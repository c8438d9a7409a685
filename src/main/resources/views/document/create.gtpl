<h1>Upload a document for <%= h.e(model.tenant ?: model.structure ?: model.property) %></h1>
<form method="post" enctype="multipart/form-data" action="<%= h.url('/document/save') %>">
<%= h.hidden('tenant.id', model.tenant?.id) + h.hidden('structure.id', model.structure?.id) + h.hidden('property.id', model.property?.id) %>
<p>File <input type="file" name="file"/></p>
<p>Description <textarea name="description"></textarea></p>
<input type="submit" value="Upload"/></form>
