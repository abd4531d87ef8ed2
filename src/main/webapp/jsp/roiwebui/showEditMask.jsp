<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean, valdator.roiwebui.pagecontrol.beans.EditMaskControlBean" %><!DOCTYPE html>
<%
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    EditMaskControlBean maskControl = (EditMaskControlBean) request.getAttribute("editMaskControl");
    ArrayList tabs = maskForm == null ? new ArrayList() : maskForm.getTabs();
    String[] hidden = new String[] { "objectIds", "folderId", "myTabNumber", "portalTabNumber", "windowId" };
%>
<html>
<head><title><%= text(session, maskControl == null ? "valdator.roiwebui.editmask.Title" : maskControl.getTextKey()) %></title></head>
<body style="font-family: sans-serif">
<!-- forward showEditMask -->
<h1><%= text(session, maskControl == null ? "valdator.roiwebui.editmask.Title" : maskControl.getTextKey()) %></h1>
<form id="editMask" method="post" action="<%= ctx %>/roiwebui_module/genericEditMaskSave.do">
<input type="hidden" name="editMaskName" value="<%= html(maskControl == null ? null : maskControl.getName()) %>">
<% for (int i = 0; maskForm != null && i < hidden.length; i++) {
       Object value = org.apache.commons.beanutils.PropertyUtils.getProperty(maskForm, hidden[i]);
       if (value != null && value.toString().length() > 0) { %><input type="hidden" name="<%= hidden[i] %>" value="<%= html(value) %>">
<% } } %>
<p id="tabs"><% for (int i = 0; i < tabs.size(); i++) { TabInfoBean tab = (TabInfoBean) tabs.get(i); %><span class="tab<%= tab.getIsActiveTab() ? "_active" : "" %>"><%= text(session, tab.getTabTextKey()) %></span> <% } %></p>
<% for (int i = 0; i < tabs.size(); i++) {
       TabInfoBean tab = (TabInfoBean) tabs.get(i);
       if (tab.getTabTile() != null && tab.getTabTile().length() > 0) { %><div class="tabContent" id="<%= html(tab.getTabName()) %>"><jsp:include page="<%= tab.getTabTile() %>"/></div>
<% } } %>
<p><input type="submit" id="save" value="<%= text(session, "valdator.roiwebui.editmask.Save") %>"></p>
</form>
</body>
</html>
