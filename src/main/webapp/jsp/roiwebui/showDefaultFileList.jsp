<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.actionforms.DefaultFileListActionForm, valdator.roiwebui.list.common.PathNavigationBean, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean, valdator.webcomponents.filelist.entrybeans.ListEntryBean" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.List") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/dynamiccss/style.css"></head>
<body style="font-family: sans-serif">
<%@ include file="/WEB-INF/jspf/menu.jspf" %>
<!-- forward showDefaultFileList -->
<%
    DefaultFileListActionForm listForm = (DefaultFileListActionForm) session.getAttribute("valdator.roiwebui.list.actionforms.DefaultFileListActionForm");
    ListHeaderBean header = listForm == null ? null : listForm.getListHeader();
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
    ArrayList items = listForm == null || listForm.getItemList() == null ? new ArrayList() : listForm.getItemList();
    ArrayList navigation = listForm == null || listForm.getPathNavigation() == null ? new ArrayList() : listForm.getPathNavigation();
    int start = listForm == null ? 0 : listForm.getNavigateStartPos();
    int end = listForm == null || listForm.getPageSize() == 0 ? items.size() : Math.min(listForm.getNavigateEndPos(), items.size());
%>
<p id="pathNavigation"><% for (int i = 0; i < navigation.size(); i++) { PathNavigationBean step = (PathNavigationBean) navigation.get(i); %>/ <a href="<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?folderId=<%= html(step.getFolderId()) %>&amp;chainId=<%= html(step.getChainId()) %>"><%= html(step.getName()) %></a> <% } %></p>
<div id="pullDownMenu"><%= menuHtml(session, ctx, listForm == null ? null : listForm.getPullDownMenu(), "&folderId=" + (listForm == null ? "" : listForm.getFolderId() + "&objectId=" + listForm.getFolderId())) %></div>
<table id="list" border="1" cellspacing="0" cellpadding="3">
<tr><% for (int i = 0; i < titles.size(); i++) { ListHeaderTitleBean title = (ListHeaderTitleBean) titles.get(i); %><th width="<%= html(title.getWidth()) %>"><%= text(session, title.getTextKey()) %></th><% } %></tr>
<%
    request.setAttribute("listHeader", header);
    for (int i = start; i < end; i++) {
        ListEntryBean entry = (ListEntryBean) items.get(i);
        request.setAttribute("listEntry", entry);
%><jsp:include page="<%= entry.getTileName() %>"/><%
    }
%>
</table>
<script>initContextMenus('<%= html(listForm == null ? "" : listForm.getFolderId()) %>');</script>
<% if (listForm != null && listForm.getNavigationPages() != null && listForm.getNavigationPages().size() > 1) { %><p id="pages"><% for (int i = 0; i < listForm.getNavigationPages().size(); i++) { Object pos = listForm.getNavigationPages().get(i); %><a href="<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?navigateStartPos=<%= html(pos) %>"><%= i + 1 %></a> <% } %></p><% } %>
</body>
</html>
