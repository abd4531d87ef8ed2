<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.UnknownError") %></title></head>
<body style="font-family: sans-serif">
<!-- forward error -->
<h1><%= text(session, "valdator.roiwebui.UnknownError") %></h1>
<% valdator.roiwebui.actionforms.ClientExecutePortActionForm portForm = (valdator.roiwebui.actionforms.ClientExecutePortActionForm) request.getAttribute("clientExecutePortActionForm"); %>
<p id="noPort"><%= text(session, "valdator.roiwebui.clientexecute.NoPort") %> <span id="userName"><%= html(portForm == null ? null : portForm.getUserName()) %></span></p>
</body>
</html>
