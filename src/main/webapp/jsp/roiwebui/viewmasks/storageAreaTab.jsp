<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.entrybeans.StorageAreaEntryBean, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %><%
    // storage-area tab: the folders the object is filed in and the other paths that lead to it
    // (StorageAreaTabLoadAction), each linking to its folder list
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    String[] lists = new String[] { "storageAreaItemList", "storageAreaAllItemList" };
%><% for (int l = 0; l < lists.length; l++) { ArrayList items = (ArrayList) maskForm.getAttribute(lists[l]); %>
<h3><%= text(session, "valdator.roiwebui.viewmask.storagearea." + lists[l]) %></h3>
<% if (items == null || items.isEmpty()) { %><p id="<%= lists[l] %>"><%= text(session, "valdator.roiwebui.viewmask.storagearea.None") %></p><% } else { %><ul id="<%= lists[l] %>"><%
       for (int i = 0; i < items.size(); i++) { StorageAreaEntryBean entry = (StorageAreaEntryBean) items.get(i); %><li><a href="<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?folderId=<%= html(entry.getFolderId()) %>&amp;startFolderId=<%= html(entry.getStartFolderId()) %>&amp;chainId=<%= html(entry.getChainId()) %>"><%= html(entry.getPath()) %></a></li><% } %></ul><% } } %>
