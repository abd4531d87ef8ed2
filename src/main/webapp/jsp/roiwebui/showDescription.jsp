<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Description") %></title></head>
<body style="font-family: sans-serif">
<!-- forward show -->
<h1><%= text(session, "valdator.roiwebui.Description") %></h1>
<% Object v_showDescriptionActionForm = request.getAttribute("showDescriptionActionForm"); if (v_showDescriptionActionForm == null) { v_showDescriptionActionForm = session.getAttribute("showDescriptionActionForm"); }
   if (v_showDescriptionActionForm != null) { %><h2>showDescriptionActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_showDescriptionActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
