<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.portal.actionforms.PortalWindowActionForm" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.portal.Window") %></title></head>
<body style="font-family: sans-serif">
<%
    PortalWindowActionForm windowForm = (PortalWindowActionForm) request.getAttribute("portalWindowActionForm");
    String showPage = windowForm == null ? null : windowForm.getShowPage();
    // the action a deep link (checkLoginExternal, login with loginExternal) asked for
    Object nextAction = windowForm == null ? null : windowForm.getAttribute("nextAction");
    if ((showPage == null || showPage.length() == 0) && nextAction instanceof String && ((String) nextAction).length() > 0) {
        showPage = "/roiwebui_module/executeAction.do?parameterIdentifier=" + java.net.URLEncoder.encode((String) nextAction, "UTF-8")
            + (windowForm.getObjectIds() == null ? "" : "&objectIds=" + java.net.URLEncoder.encode(windowForm.getObjectIds(), "UTF-8"))
            + (windowForm.getFolderId() == null ? "" : "&folderId=" + java.net.URLEncoder.encode(windowForm.getFolderId(), "UTF-8"));
    }
%>
<iframe id="controlBar" name="controlBar" style="border: 0; width: 100%; height: 40px" src="<%= ctx %>/roiwebui_module/portalWindowControlBarLoad.do?quickActionSet=<%= html(windowForm == null ? null : windowForm.getQuickActionSet()) %>&amp;objectIds=<%= html(windowForm == null ? null : windowForm.getObjectIds()) %>&amp;folderId=<%= html(windowForm == null ? null : windowForm.getFolderId()) %>&amp;windowDescription=<%= html(windowForm == null ? null : windowForm.getWindowDescription()) %>"></iframe>
<% if (showPage == null || showPage.length() == 0) { %>
<p id="welcome"><%= text(session, "valdator.roiwebui.portal.Welcome") %> <%= html(session.getAttribute("UserFullName")) %></p>
<% } %>
<iframe id="windowPage" name="windowPage" style="border: 0; width: 100%; height: 80vh" src="<%= showPage != null && showPage.length() > 0 ? ctx + html(showPage) : "about:blank" %>"></iframe>
</body>
</html>
