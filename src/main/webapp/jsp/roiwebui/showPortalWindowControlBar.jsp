<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ taglib uri="/WEB-INF/tld/roiwebui.tld" prefix="roiwebui" %><%@ page import="java.util.ArrayList, valdator.roiwebui.portal.actionforms.PortalWindowControlBarActionForm, valdator.roiwebui.portal.actionforms.QuickActionBean" %><!DOCTYPE html>
<html>
<head><title>control bar</title></head>
<body style="font-family: sans-serif; margin: 2px">
<%
    PortalWindowControlBarActionForm barForm = (PortalWindowControlBarActionForm) request.getAttribute("portalWindowControlBarActionForm");
    ArrayList quickActions = barForm == null ? null : barForm.getQuickActions();
    if (quickActions != null) {
        for (int i = 0; i < quickActions.size(); i++) {
            QuickActionBean quickAction = (QuickActionBean) quickActions.get(i);
            pageContext.setAttribute("quickAction", quickAction);
            // the (first) selected object as objectIds and, for the actions of one object, objectId
            String objectId = java.net.URLEncoder.encode(quickAction.getObjectIds() == null ? "" : quickAction.getObjectIds(), "UTF-8");
            String href = ctx + quickAction.getAction() + (quickAction.getAction().indexOf('?') < 0 ? "?" : "&")
                + "objectIds=" + objectId + "&objectId=" + objectId
                + "&folderId=" + java.net.URLEncoder.encode(quickAction.getFolderId() == null ? "" : quickAction.getFolderId(), "UTF-8");
%><a class="quickAction" target="windowPage" title="<%= text(session, quickAction.getHintText()) %>" <%= quickAction.getNoAccess() ? "" : "href=\"" + html(href) + "\"" %>><img alt="<%= text(session, quickAction.getHintText()) %>" src="<roiwebui:generateImagePath name="quickAction" property="symbol"/>"> <%= text(session, quickAction.getHintText()) %></a> <%
        }
    }
%><span id="hintText"><%= html(barForm == null ? null : barForm.getHintText()) %></span>
</body>
</html>
