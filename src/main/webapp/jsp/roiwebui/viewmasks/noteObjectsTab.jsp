<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.displaycontroller.DefaultDisplayController, valdator.roiwebui.list.entrybeans.NoteObjectEntryBean, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %><%
    // notes tab: the notes of the object (NoteObjectsTabLoadAction), each with its name, text
    // (already encoded by NoteObjectDisplayController), date and owner
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    ArrayList items = (ArrayList) maskForm.getAttribute("noteItemList");
    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern"));
%><% if (items == null || items.isEmpty()) { %><p id="noNotes"><%= text(session, "valdator.roiwebui.viewmask.notes.None") %></p><% } else { %>
<table id="notes" border="1" cellspacing="0" cellpadding="3">
<tr><th><%= text(session, "valdator.roiwebui.list.header.Name") %></th><th><%= text(session, "valdator.roiwebui.viewmask.notes.Text") %></th><th><%= text(session, "valdator.roiwebui.list.header.Date") %></th><th><%= text(session, "valdator.roiwebui.viewmask.notes.Owner") %></th></tr>
<% for (int i = 0; i < items.size(); i++) {
       NoteObjectEntryBean entry = (NoteObjectEntryBean) items.get(i);
       ((DefaultDisplayController) entry.getDisplayController()).fillName(); %>
<tr><td><%= html(entry.getName()) %></td><td class="noteText"><%= entry.getContent() %></td><td><%= entry.getDate() == null ? "" : html(dateFormat.format(entry.getDate())) %></td><td><%= html(entry.getOwner()) %></td></tr>
<% } %></table><% } %>
