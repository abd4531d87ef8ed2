<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward next -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% Object v_clientExecutePortActionForm = request.getAttribute("clientExecutePortActionForm"); if (v_clientExecutePortActionForm == null) { v_clientExecutePortActionForm = session.getAttribute("clientExecutePortActionForm"); }
   if (v_clientExecutePortActionForm != null) { %><h2>clientExecutePortActionForm</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_clientExecutePortActionForm));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
