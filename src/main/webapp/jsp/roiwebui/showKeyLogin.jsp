<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.login.Title") %></title></head>
<body>
<h1><%= text(session, "valdator.roiwebui.login.Title") %></h1>
<p id="keyLogin"><%= text(session, "valdator.roiwebui.login.UseKeyForLogin") %></p>
</body>
</html>
