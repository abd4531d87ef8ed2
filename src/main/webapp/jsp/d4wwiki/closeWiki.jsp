<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finish -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.desk4web.wiki.actionforms.CloseWikiActionForm closeForm = (valdator.desk4web.wiki.actionforms.CloseWikiActionForm) request.getAttribute("closeWikiActionForm"); %>
<p id="closed"><%= text(session, "valdator.desk4web.wiki.Closed") %></p>
<p><a id="page" href="<%= ctx %>/roiwebui_module/showDescription.do?objectId=<%= html(closeForm.getObjectId()) %>"><%= text(session, "valdator.roiwebui.Description") %></a></p>
</body>
</html>
