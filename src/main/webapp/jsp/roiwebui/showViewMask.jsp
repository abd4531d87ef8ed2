<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.net.URLEncoder, java.util.ArrayList, valdator.roiwebui.editmasks.beans.TabInfoBean, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %><%
    // a view mask: its tabs as links (openTabName) and the page of the open tab
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    ArrayList tabs = maskForm == null ? new ArrayList() : maskForm.getTabs();
    String maskUrl = ctx + "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=" + URLEncoder.encode(maskForm == null || maskForm.getViewMaskName() == null ? "" : maskForm.getViewMaskName(), "UTF-8")
        + "&objectIds=" + URLEncoder.encode(maskForm == null || maskForm.getObjectIds() == null ? "" : maskForm.getObjectIds(), "UTF-8");
    Object subject = maskForm == null ? null : maskForm.getAttribute("subject");
%><!DOCTYPE html>
<html>
<head><title><%= subject != null ? html(subject) : text(session, "valdator.roiwebui.ViewMask") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/dynamiccss/style.css"></head>
<body style="font-family: sans-serif">
<!-- forward showViewMask -->
<p id="tabs"><% for (int i = 0; i < tabs.size(); i++) { TabInfoBean tab = (TabInfoBean) tabs.get(i);
    if (tab.getIsActiveTab()) { %><b class="tab_active"><%= text(session, tab.getTabTextKey()) %></b> <% } else { %><a class="tab" href="<%= html(maskUrl + "&openTabName=" + URLEncoder.encode(tab.getTabName().substring(4), "UTF-8")) %>"><%= text(session, tab.getTabTextKey()) %></a> <% } } %></p>
<% for (int i = 0; i < tabs.size(); i++) {
       TabInfoBean tab = (TabInfoBean) tabs.get(i);
       if (tab.getIsActiveTab() && tab.getTabTile() != null && tab.getTabTile().length() > 0) { %><div class="tabContent" id="<%= html(tab.getTabName()) %>"><jsp:include page="<%= tab.getTabTile() %>"/></div>
<% } } %>
<% if (maskForm != null && maskForm.getButtonTile() != null && maskForm.getButtonTile().length() > 0) { %><jsp:include page="<%= maskForm.getButtonTile() %>"/><% } %>
</body>
</html>
