<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.beans.CloseTabInfoBean" %><%
    // the mask is done: back to the portal window, which reloads when the bean asks for it
    CloseTabInfoBean closeTab = (CloseTabInfoBean) request.getAttribute("CloseTabInfoBean");
    // a mask with a close-tab program goes on to it with the query its save built (the extended search: to its hits)
    valdator.roiwebui.pagecontrol.beans.EditMaskControlBean closedMask = (valdator.roiwebui.pagecontrol.beans.EditMaskControlBean) request.getAttribute("editMaskControl");
    if (closedMask != null && closedMask.getCloseTabProgram() != null && request.getAttribute("SearchQuery") != null) {
        response.sendRedirect(ctx + closedMask.getCloseTabProgram() + java.net.URLEncoder.encode((String) request.getAttribute("SearchQuery"), "UTF-8"));
        return;
    }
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
