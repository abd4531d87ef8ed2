<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finishMetaDbEntryExistance -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.actionforms.CheckMetaDbEntryExistanceActionForm checkForm = (valdator.roiwebui.actionforms.CheckMetaDbEntryExistanceActionForm) request.getAttribute("checkMetaDbEntryExistanceActionForm"); %>
<table>
<tr><th align="left"><%= text(session, "valdator.roiwebui.list.header.Name") %></th><td id="name"><%= html(checkForm.getName()) %></td></tr>
<tr><th align="left"><%= text(session, "valdator.roiwebui.check.IsExistant") %></th><td id="isExistant"><%= text(session, checkForm.getIsExistant() ? "valdator.roiwebui.Yes" : "valdator.roiwebui.No") %></td></tr>
<tr><th align="left"><%= text(session, "valdator.roiwebui.check.HasWriteAccess") %></th><td id="hasWriteAccess"><%= text(session, checkForm.getHasWriteAccess() ? "valdator.roiwebui.Yes" : "valdator.roiwebui.No") %></td></tr>
</table>
</body>
</html>
