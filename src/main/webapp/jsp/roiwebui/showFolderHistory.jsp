<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.FolderHistory") %></title></head>
<body style="font-family: sans-serif">
<!-- forward show -->
<h1><%= text(session, "valdator.roiwebui.FolderHistory") %></h1>
<% Object v_showFolderHistoryActionForm = request.getAttribute("showFolderHistoryActionForm"); if (v_showFolderHistoryActionForm == null) { v_showFolderHistoryActionForm = session.getAttribute("showFolderHistoryActionForm"); }
   if (v_showFolderHistoryActionForm != null) { %><h2>showFolderHistoryActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_showFolderHistoryActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
