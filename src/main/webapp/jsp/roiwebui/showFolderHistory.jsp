<%@ page import="valdator.roiwebui.actionforms.ShowFolderHistoryActionForm" %><%
    // forward show: the hits of the folder history query as a search list
    ShowFolderHistoryActionForm historyForm = (ShowFolderHistoryActionForm) request.getAttribute("showFolderHistoryActionForm");
%><jsp:forward page="/roiwebui_module/searchListLoadAction.do"><jsp:param name="query" value='<%= historyForm == null ? "" : historyForm.getQuery() %>'/></jsp:forward>
