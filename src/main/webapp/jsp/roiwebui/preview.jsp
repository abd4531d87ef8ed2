<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Preview") %></title></head>
<body style="font-family: sans-serif">
<!-- forward show -->
<h1><%= text(session, "valdator.roiwebui.Preview") %></h1>
<% Object v_previewActionForm = request.getAttribute("previewActionForm"); if (v_previewActionForm == null) { v_previewActionForm = session.getAttribute("previewActionForm"); }
   if (v_previewActionForm != null) { %><h2>previewActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_previewActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
