<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward next -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.actionforms.ClientExecutePortActionForm portForm = (valdator.roiwebui.actionforms.ClientExecutePortActionForm) request.getAttribute("clientExecutePortActionForm"); %>
<table>
<tr><th align="left"><%= text(session, "valdator.roiwebui.login.UserName") %></th><td id="userName"><%= html(portForm.getUserName()) %></td></tr>
<tr><th align="left"><%= text(session, "valdator.roiwebui.clientexecute.Port") %></th><td id="port"><%= portForm.getPort() %></td></tr>
<% if (session.getAttribute("WSSessionId") != null) { %><tr><th align="left"><%= text(session, "valdator.roiwebui.clientexecute.WSSessionId") %></th><td id="wsSessionId"><%= html(session.getAttribute("WSSessionId")) %></td></tr><% } %>
</table>
</body>
</html>
