<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.actionforms.BaseListActionForm, valdator.roiwebui.list.actionforms.SearchListActionForm, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean, valdator.webcomponents.filelist.entrybeans.ListEntryBean" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.List") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/dynamiccss/style.css"></head>
<body style="font-family: sans-serif">
<%@ include file="/WEB-INF/jspf/menu.jspf" %>
<!-- forward showSearchList -->
<%
    BaseListActionForm listForm = (BaseListActionForm) request.getAttribute("listActionForm");
    ListHeaderBean header = listForm == null ? null : listForm.getListHeader();
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
    ArrayList items = listForm == null || listForm.getItemList() == null ? new ArrayList() : listForm.getItemList();
    int start = listForm == null ? 0 : listForm.getNavigateStartPos();
    int end = listForm == null || listForm.getPageSize() == 0 ? items.size() : Math.min(listForm.getNavigateEndPos(), items.size());
    String title = listForm instanceof SearchListActionForm ? "valdator.roiwebui.search.Title" : "valdator.roiwebui.eventassistance.Title";
%>
<h1><%= text(session, title) %></h1>
<% if (listForm instanceof SearchListActionForm) { %><p><%= text(session, "valdator.roiwebui.search.Query") %> <span id="query"><%= html(((SearchListActionForm) listForm).getQuery()) %></span></p><% } %>
<p><%= text(session, listForm instanceof SearchListActionForm ? "valdator.roiwebui.search.Hits" : "valdator.roiwebui.list.Count") %> <span id="itemCount"><%= items.size() %></span></p>
<table id="list" border="1" cellspacing="0" cellpadding="3">
<tr><% for (int i = 0; i < titles.size(); i++) { ListHeaderTitleBean column = (ListHeaderTitleBean) titles.get(i); %><th width="<%= html(column.getWidth()) %>"><%= text(session, column.getTextKey()) %></th><% } %></tr>
<%
    request.setAttribute("listHeader", header);
    for (int i = start; i < end; i++) {
        ListEntryBean entry = (ListEntryBean) items.get(i);
        if (entry == null) {
            continue;
        }
        request.setAttribute("listEntry", entry);
%><jsp:include page="<%= entry.getTileName() %>"/><%
    }
%>
</table>
<script>initContextMenus('');</script>
<% if (listForm != null && listForm.getNavigationPages() != null && listForm.getNavigationPages().size() > 1) { %><p id="pages"><% for (int i = 0; i < listForm.getNavigationPages().size(); i++) { Object pos = listForm.getNavigationPages().get(i); %><a href="<%= ctx %>/roiwebui_module/<%= html(listForm.getLoadAction()) %>.do?navigateStartPos=<%= html(pos) %>"><%= i + 1 %></a> <% } %></p><% } %>
</body>
</html>
