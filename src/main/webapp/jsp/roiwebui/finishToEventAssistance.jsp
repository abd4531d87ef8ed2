<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finishToEventAssistance -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.actionforms.FinishMessageActionForm finishMessage = (valdator.roiwebui.actionforms.FinishMessageActionForm) request.getAttribute("FinishMessageActionForm"); %>
<% if (finishMessage != null && finishMessage.getMessage() != null) { %><p id="finishMessage" class="messageType<%= html(finishMessage.getMessageType()) %>"><%= text(session, finishMessage.getMessage()) %></p><% } %>
<% Object v_FinishMessageActionForm = request.getAttribute("FinishMessageActionForm"); if (v_FinishMessageActionForm == null) { v_FinishMessageActionForm = session.getAttribute("FinishMessageActionForm"); }
   if (v_FinishMessageActionForm != null) { %><h2>FinishMessageActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_FinishMessageActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
