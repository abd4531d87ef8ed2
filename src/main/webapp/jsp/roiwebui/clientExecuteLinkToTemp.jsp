<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finish -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.actionforms.ClientExecuteLinkToTempActionForm linkForm = (valdator.roiwebui.actionforms.ClientExecuteLinkToTempActionForm) request.getAttribute("clientExecuteLinkToTempActionForm"); %>
<p id="linked"><%= text(session, "valdator.roiwebui.clientexecute.Linked") %></p>
<p><a id="document" href="<%= ctx %>/roiwebui_module/showDescription.do?objectId=<%= html(linkForm.getObjectId()) %>"><%= text(session, "valdator.roiwebui.Description") %></a></p>
</body>
</html>
