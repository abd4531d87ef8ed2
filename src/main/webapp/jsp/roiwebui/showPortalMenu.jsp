<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.portal.actionforms.PortalMenuActionForm, valdator.roiwebui.portal.common.PortalMenuMainEntryBean, valdator.roiwebui.portal.common.PortalMenuEntryBean" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.portal.Menu") %></title></head>
<body style="font-family: sans-serif">
<form id="quickSearch" target="portalWindow" method="get" action="<%= ctx %>/roiwebui_module/searchListLoadAction.do">
<input type="text" name="searchText" size="14"> <select name="quickSearchName"><%
    java.util.ArrayList quickSearches = new valdator.roiwebui.common.QuickSearchHelper().getQuickSearchItems(request,
        valdator.roiwebui.common.RoiWebUILogin.getInstance(request).getSessionController());
    for (int i = 0; i < quickSearches.size(); i++) {
        valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean quickSearch = (valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean) quickSearches.get(i);
%><option value="<%= html(quickSearch.getName()) %>"><%= text(session, quickSearch.getTextKey()) %></option><%
    }
%></select> <input type="submit" value="<%= text(session, "valdator.roiwebui.quicksearch.Submit") %>">
</form>
<%
    PortalMenuActionForm menuForm = (PortalMenuActionForm) request.getAttribute("portalMenuActionForm");
    ArrayList mainMenuList = menuForm == null ? null : menuForm.getMainMenuList();
    if (mainMenuList == null || mainMenuList.isEmpty()) {
%><p id="noMenu"><%= text(session, "valdator.roiwebui.portal.NoMenu") %></p><%
    } else {
%><ul id="mainMenuList"><%
        for (int i = 0; i < mainMenuList.size(); i++) {
            PortalMenuMainEntryBean main = (PortalMenuMainEntryBean) mainMenuList.get(i);
%><li><a href="<%= ctx %>/roiwebui_module/portalMenuLoad.do?actualMenuId=<%= main.getId() %>"><%= main.getSelected() ? "<b>" : "" %><%= text(session, main.getMenuTextKey()) %><%= main.getSelected() ? "</b>" : "" %></a><%
            ArrayList subEntries = main.getSubMenuEntries();
            if (main.getSelected() && subEntries != null) {
%><ul><%
                for (int j = 0; j < subEntries.size(); j++) {
                    PortalMenuEntryBean sub = (PortalMenuEntryBean) subEntries.get(j);
%><li><a target="portalWindow" href="<%= ctx %>/roiwebui_module/executeAction.do?parameterIdentifier=<%= html(sub.getParameterIdentifier()) %>"><%= text(session, sub.getMenuTextKey()) %></a></li><%
                }
%></ul><%
            }
%></li><%
        }
%></ul><%
    }
%>
</body>
</html>
