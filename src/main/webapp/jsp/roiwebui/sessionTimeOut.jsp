<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.SessionTimeOut") %></title></head>
<body style="font-family: sans-serif">
<!-- forward sessionTimeOut -->
<h1><%= text(session, "valdator.roiwebui.SessionTimeOut") %></h1>
<p><a target="_top" href="<%= ctx %>/roiwebui_module/login.do"><%= text(session, "valdator.roiwebui.login.Title") %></a></p>
</body>
</html>
