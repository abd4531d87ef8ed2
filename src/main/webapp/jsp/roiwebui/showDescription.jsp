<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.actionforms.ShowDescriptionActionForm" %><%
    ShowDescriptionActionForm descriptionForm = (ShowDescriptionActionForm) request.getAttribute("showDescriptionActionForm");
%><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Description") %></title></head>
<body style="font-family: sans-serif">
<!-- forward show -->
<h1><%= text(session, "valdator.roiwebui.Description") %></h1>
<table>
<tr><th align="left"><%= text(session, "valdator.roiwebui.list.header.Name") %></th><td id="name"><%= html(descriptionForm.getName()) %></td></tr>
<tr><th align="left" valign="top"><%= text(session, "valdator.roiwebui.list.header.Description") %></th><td id="description"><%= html(descriptionForm.getDescription()).replaceAll("\r?\n", "<br>") %></td></tr>
</table>
</body>
</html>
