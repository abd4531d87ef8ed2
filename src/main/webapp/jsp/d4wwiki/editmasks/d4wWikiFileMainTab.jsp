<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %><%
    // main tab of the wiki page mask: title and text D4wWikiFileMainTabLoadAction put into the form (the page is locked
    // for the session until it is saved or closed)
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
%><input type="hidden" name="firstWikiFile" value="<%= html(maskForm == null ? null : maskForm.getAttribute("firstWikiFile")) %>">
<input type="hidden" name="wikiPath" value="<%= html(maskForm == null ? null : maskForm.getAttribute("wikiPath")) %>">
<table class="mask">
<tr><td><label for="title"><%= text(session, "valdator.desk4web.editmask.wiki.PageTitle") %></label></td><td><input type="text" name="title" id="title" size="60" value="<%= html(maskForm == null ? null : maskForm.getAttribute("title")) %>"></td></tr>
<tr><td><label for="text"><%= text(session, "valdator.desk4web.editmask.wiki.Text") %></label></td><td><textarea name="text" id="text" rows="20" cols="80"><%= html(maskForm == null ? null : maskForm.getAttribute("text")) %></textarea></td></tr>
</table>
<% if (maskForm != null && maskForm.getObjectIds() != null) { %><p><a id="closeWiki" href="<%= ctx %>/d4wwiki_module/closeWiki.do?objectId=<%= html(maskForm.getObjectIds()) %>"><%= text(session, "valdator.roiwebui.editmask.Abort") %></a></p>
<% } %>
