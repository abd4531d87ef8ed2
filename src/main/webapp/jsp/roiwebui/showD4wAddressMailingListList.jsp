<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.List") %></title></head>
<body style="font-family: sans-serif">
<!-- forward showD4wAddressMailingListList -->
<h1><%= text(session, "valdator.roiwebui.List") %></h1>
<% Object v_DefaultFileListActionForm = request.getAttribute("DefaultFileListActionForm"); if (v_DefaultFileListActionForm == null) { v_DefaultFileListActionForm = session.getAttribute("DefaultFileListActionForm"); }
   if (v_DefaultFileListActionForm != null) { %><h2>DefaultFileListActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_DefaultFileListActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
