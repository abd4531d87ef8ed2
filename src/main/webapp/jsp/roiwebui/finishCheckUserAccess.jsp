<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finishCheckUserAccess -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.actionforms.FinishMessageActionForm finishMessage = (valdator.roiwebui.actionforms.FinishMessageActionForm) request.getAttribute("FinishMessageActionForm"); %>
<% if (finishMessage != null && finishMessage.getMessage() != null) { %><p id="finishMessage" class="messageType<%= html(finishMessage.getMessageType()) %>"><%= text(session, finishMessage.getMessage()) %></p><% } %>
</body>
</html>
