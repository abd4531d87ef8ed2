<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.desk4web.address.beans.AddressCsvFileBean, valdator.roiwebui.msgbox.beans.MsgBoxListBean" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.msgbox.Title") %></title></head>
<body style="font-family: sans-serif">
<!-- forward showExportMsgBox -->
<% String messageKey = (String) request.getAttribute("MsgBoxMessageKey"); String questionKey = (String) request.getAttribute("MsgBoxQuestionKey"); %>
<p id="message"><%= messageKey == null ? "" : text(session, messageKey) %></p>
<% if (request.getAttribute("MsgBoxErrorText") != null) { %><p id="errorText"><%= html(request.getAttribute("MsgBoxErrorText")) %></p><% } %>
<% ArrayList list = (ArrayList) request.getAttribute("MsgBoxList"); if (list != null && !list.isEmpty()) { %><ul id="list"><% for (int i = 0; i < list.size(); i++) { AddressCsvFileBean entry = (AddressCsvFileBean) list.get(i); %><li><a id="csvFile" href="<%= html(entry.getUrl()) %>"><%= html(entry.getName()) %></a></li><% } %></ul><% } %>
<% if (questionKey != null) { %><p id="question"><%= text(session, questionKey) %></p><% } %>
<% if (request.getAttribute("MsgBoxAskUrl") != null) { %><p><a id="ask" href="<%= ctx %><%= html(request.getAttribute("MsgBoxAskUrl")) %>">OK</a></p><% } %>
<% ArrayList buttons = (ArrayList) request.getAttribute("MsgBoxButtons"); if (buttons != null) { for (int i = 0; i < buttons.size(); i++) { MsgBoxListBean button = (MsgBoxListBean) buttons.get(i); %><button type="button" onclick="<%= html(button.getLink().replace("\\'", "'")) %>"><%= html(button.getName()) %></button> <% } } %>
<%@ include file="/WEB-INF/jspf/msgBoxFunctions.jspf" %>
</body>
</html>
