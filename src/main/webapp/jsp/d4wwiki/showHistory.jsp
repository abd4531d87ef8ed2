<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.desk4web.wiki.actionforms.WikiHistoryActionForm, valdator.desk4web.wiki.actionforms.WikiHistoryItemBean" %><!DOCTYPE html>
<%
    // the versions WikiHistoryLoadAction found in the page's .versions folder, newest first
    WikiHistoryActionForm historyForm = (WikiHistoryActionForm) request.getAttribute("wikiHistoryActionForm");
    ArrayList versions = historyForm == null || historyForm.getHistoryList() == null ? new ArrayList() : historyForm.getHistoryList();
    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern"));
%>
<html>
<head><title><%= text(session, "valdator.roiwebui.History") %></title></head>
<body style="font-family: sans-serif">
<!-- forward showHistory -->
<h1><%= text(session, "valdator.roiwebui.History") %></h1>
<% if (versions.isEmpty()) { %><p id="noVersions"><%= text(session, "valdator.desk4web.wiki.NoVersions") %></p>
<% } else { %><table class="list" id="historyList">
<tr><th><%= text(session, "valdator.desk4web.wiki.Version") %></th><th><%= text(session, "valdator.roiwebui.list.header.Name") %></th><th><%= text(session, "valdator.roiwebui.list.header.Date") %></th><th><%= text(session, "valdator.desk4web.wiki.LastModifier") %></th><th><%= text(session, "valdator.roiwebui.list.header.Description") %></th><th></th></tr>
<% for (int i = 0; i < versions.size(); i++) {
       WikiHistoryItemBean version = (WikiHistoryItemBean) versions.get(i); %><tr class="listEntry" id="version_<%= html(version.getObjectId()) %>">
<td><%= version.getVersionNumber() %></td>
<td><a href="<%= ctx %>/files/<%= html(version.getObjectId()) %>/<%= html(java.net.URLEncoder.encode(version.getName(), "UTF-8").replaceAll("\\+", "%20")) %>"><%= html(version.getName()) %></a></td>
<td><%= version.getLastModifyDate() == null ? "" : html(dateFormat.format(version.getLastModifyDate())) %></td>
<td><%= html(version.getLastModifier()) %></td>
<td><%= html(version.getDescription()) %></td>
<td><% if (historyForm.getMayRestore() && version.getMayDelete()) { %><a class="restore" href="<%= ctx %>/d4wwiki_module/wikiHistoryRestoreAction.do?objectIds=<%= html(version.getObjectId()) %>&amp;ask=true"><%= text(session, "valdator.desk4web.wiki.Restore") %></a><% } %></td>
</tr>
<% } %></table>
<% } %></body>
</html>
