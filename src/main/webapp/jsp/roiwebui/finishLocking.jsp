<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Finish") %></title></head>
<body style="font-family: sans-serif">
<!-- forward finishLocking -->
<h1><%= text(session, "valdator.roiwebui.Finish") %></h1>
<% valdator.roiwebui.locking.actionforms.FinishLockingActionForm finishForm = (valdator.roiwebui.locking.actionforms.FinishLockingActionForm) request.getAttribute("FinishLockingActionForm"); %>
<p id="finishMessage"><%= text(session, "valdator.roiwebui.finish.Done") %></p>
<p><a id="portalTab" target="portalWindow" href="<%= ctx %>/roiwebui_module/portalWindow.do?tabNumber=<%= finishForm == null ? 0 : finishForm.getPortalTabNumber() %>"><%= text(session, "valdator.roiwebui.closetab.Back") %></a></p>
<% if (finishForm != null && finishForm.getReloadTab()) { %><script>if (window.parent && window.parent !== window) { window.parent.location.reload(); }</script><% } %>
</body>
</html>
