<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.beans.CloseTabInfoBean" %><%
    // the mask is done: back to the portal window, which reloads when the bean asks for it
    CloseTabInfoBean closeTab = (CloseTabInfoBean) request.getAttribute("CloseTabInfoBean");
%><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward closeTab -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<p id="closeTab"><%= text(session, "valdator.roiwebui.closetab.Closed") %></p>
<p><a id="back" target="portalWindow" href="<%= ctx %>/roiwebui_module/portalWindow.do?tabNumber=<%= html(closeTab == null ? null : closeTab.getPortalTabNumber()) %>"><%= text(session, "valdator.roiwebui.closetab.Back") %></a></p>
<% if (closeTab != null && closeTab.getRefresh()) { %><script>if (window.parent && window.parent !== window) { window.parent.location.reload(); }</script><% } %>
</body>
</html>
