<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finishRestore -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.desk4web.wiki.actionforms.WikiHistoryRestoreActionForm restoreForm = (valdator.desk4web.wiki.actionforms.WikiHistoryRestoreActionForm) request.getAttribute("wikiHistoryRestoreActionForm"); %>
<p id="restored"><%= text(session, "valdator.desk4web.wiki.Restored") %></p>
<p><a id="history" href="<%= ctx %>/d4wwiki_module/wikiHistoryLoad.do?objectIds=<%= html(restoreForm.getObjectIds()) %>"><%= text(session, "valdator.roiwebui.History") %></a></p>
</body>
</html>
