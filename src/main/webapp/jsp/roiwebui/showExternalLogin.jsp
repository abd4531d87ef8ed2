<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.login.Title") %></title></head>
<body>
<h1><%= text(session, "valdator.roiwebui.login.Title") %></h1>
<% if ("true".equals(session.getAttribute("WrongLogin"))) { %><p id="wrongLogin"><%= text(session, "valdator.roiwebui.login.WrongLogin") %></p><% } %>
<% if ("true".equals(session.getAttribute("IsLocked"))) { %><p id="isLocked"><%= text(session, "valdator.roiwebui.login.IsLocked") %></p><% } %>
<form method="post" action="<%= ctx %>/roiwebui_module/login.do">
<input type="hidden" name="isWebUI" value="true">
<input type="hidden" name="loginExternal" value="true">
<input type="hidden" name="nextAction" value="<%= html(session.getAttribute("nextAction")) %>">
<input type="hidden" name="additionalParam" value="<%= html(session.getAttribute("additionalParam")) %>">
<p><label><%= text(session, "valdator.roiwebui.login.UserName") %> <input type="text" name="userName"></label></p>
<p><label><%= text(session, "valdator.roiwebui.login.PassWord") %> <input type="password" name="passWord"></label></p>
<p><input type="submit" value="<%= text(session, "valdator.roiwebui.login.Submit") %>"></p>
</form>
</body>
</html>
