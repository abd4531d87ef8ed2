<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.portal.actionforms.PortalWindowControlBarActionForm, valdator.roiwebui.portal.actionforms.QuickActionBean" %><!DOCTYPE html>
<html>
<head><title>control bar</title></head>
<body style="font-family: sans-serif; margin: 2px">
<%
    PortalWindowControlBarActionForm barForm = (PortalWindowControlBarActionForm) request.getAttribute("portalWindowControlBarActionForm");
    ArrayList quickActions = barForm == null ? null : barForm.getQuickActions();
    if (quickActions != null) {
        for (int i = 0; i < quickActions.size(); i++) {
            QuickActionBean quickAction = (QuickActionBean) quickActions.get(i);
%><a class="quickAction" title="<%= html(quickAction.getHintText()) %>" <%= quickAction.getNoAccess() ? "" : "href=\"" + ctx + html(quickAction.getAction()) + "\"" %>><img alt="<%= html(quickAction.getHintText()) %>" src="<%= ctx %>/imageservlet/<%= html(quickAction.getSymbol()) %>"></a> <%
        }
    }
%><span id="hintText"><%= html(barForm == null ? null : barForm.getHintText()) %></span>
</body>
</html>
