<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward closeTab -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% Object v_CloseTabInfoBean = request.getAttribute("CloseTabInfoBean"); if (v_CloseTabInfoBean == null) { v_CloseTabInfoBean = session.getAttribute("CloseTabInfoBean"); }
   if (v_CloseTabInfoBean != null) { %><h2>CloseTabInfoBean</h2><table class="properties"><% java.util.Map properties = new java.util.TreeMap(org.apache.commons.beanutils.PropertyUtils.describe(v_CloseTabInfoBean));
   for (java.util.Iterator it = properties.entrySet().iterator(); it.hasNext();) { java.util.Map.Entry entry = (java.util.Map.Entry) it.next(); if ("class".equals(entry.getKey()) || "servlet".equals(entry.getKey()) || "servletWrapper".equals(entry.getKey()) || "multipartRequestHandler".equals(entry.getKey())) { continue; } %>
<tr><td><%= html(entry.getKey()) %></td><td id="<%= html(entry.getKey()) %>"><%= html(entry.getValue()) %></td></tr><% } %></table><% } %>
</body>
</html>
