<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ include file="/WEB-INF/jspf/entryLink.jspf" %><%@ page import="java.util.ArrayList, java.util.List, valdator.roiwebui.common.PathInfoBean, valdator.roiwebui.list.entrybeans.ObjectInfoPathEntryBean, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %><%
    // attachments tab: the objects attached to the object (AttachmentsTabLoadAction), each with
    // who attached it when and the folders it is filed in
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    ArrayList items = (ArrayList) maskForm.getAttribute("attachmentItemList");
    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern"));
%><% if (items == null || items.isEmpty()) { %><p id="noAttachedObjects"><%= text(session, "valdator.roiwebui.viewmask.mail.NoAttachments") %></p><% } else { %>
<table id="attachedObjects" border="1" cellspacing="0" cellpadding="3">
<tr><th><%= text(session, "valdator.roiwebui.list.header.Name") %></th><th><%= text(session, "valdator.roiwebui.viewmask.attachments.RelatedBy") %></th><th><%= text(session, "valdator.roiwebui.viewmask.attachments.RelationDate") %></th><th><%= text(session, "valdator.roiwebui.viewmask.attachments.Paths") %></th></tr>
<% for (int i = 0; i < items.size(); i++) {
       ObjectInfoPathEntryBean entry = (ObjectInfoPathEntryBean) items.get(i);
       String link = entryLink(ctx, entry) != null ? entryLink(ctx, entry) : ctx + "/roiwebui_module/showDescription.do?objectId=" + entry.getId();
       List paths = entry.getPathList(); %>
<tr><td><a href="<%= html(link) %>"><%= html(entry.getName()) %></a></td><td><%= html(entry.getCreator()) %></td><td><%= entry.getCreationDate() == null ? "" : html(dateFormat.format(entry.getCreationDate())) %></td><td><% for (int j = 0; paths != null && j < paths.size(); j++) { PathInfoBean path = (PathInfoBean) paths.get(j); %><a href="<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?folderId=<%= html(path.getFolderId()) %>&amp;chainId=<%= html(path.getChainId()) %>"><%= html(path.getPath()) %></a><br><% } %></td></tr>
<% } %></table><% } %>
