<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.actionforms.BaseListActionForm, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean, valdator.webcomponents.filelist.entrybeans.ListEntryBean" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.List") %></title></head>
<body style="font-family: sans-serif">
<!-- forward showResult -->
<%
    BaseListActionForm listForm = (BaseListActionForm) session.getAttribute("valdator.roiwebui.list.actionforms.VersionObjectListActionForm");
    ListHeaderBean header = listForm == null ? null : listForm.getListHeader();
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
    ArrayList items = listForm == null || listForm.getItemList() == null ? new ArrayList() : listForm.getItemList();
%>
<table id="list" border="1" cellspacing="0" cellpadding="3">
<tr><% for (int i = 0; i < titles.size(); i++) { ListHeaderTitleBean title = (ListHeaderTitleBean) titles.get(i); %><th width="<%= html(title.getWidth()) %>"><%= text(session, title.getTextKey()) %></th><% } %></tr>
<%
    request.setAttribute("listHeader", header);
    for (int i = 0; i < items.size(); i++) {
        ListEntryBean entry = (ListEntryBean) items.get(i);
        request.setAttribute("listEntry", entry);
%><jsp:include page="<%= entry.getTileName() %>"/><%
    }
%>
</table>
</body>
</html>
