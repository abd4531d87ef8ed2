<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ taglib uri="/WEB-INF/tld/roiwebui.tld" prefix="roiwebui" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.portal.Title") %></title>
<style>body { margin: 0; font-family: sans-serif; } #head { padding: 4px 8px; background: #dde; }
iframe { border: 0; height: 90vh; vertical-align: top; } #portalMenu { width: <%= html(session.getAttribute("PortalMenuSize")) %>px; } #portalWindow { width: calc(100% - <%= html(session.getAttribute("PortalMenuSize")) %>px - 10px); }</style>
</head>
<body>
<div id="head"><%= text(session, "valdator.roiwebui.portal.Title") %> &mdash; <span id="userFullName"><roiwebui:drawUserFullName name="<%= String.valueOf(((valdator.roi.ejb.common.SessionController) valdator.webcomponents.common.WebSessionHelper.getSessionController(request)).getLoginUserId()) %>"/></span>
(<span id="loginUserName"><%= html(session.getAttribute("LoginUserName")) %></span>)</div>
<iframe id="portalMenu" name="portalMenu" src="<%= ctx %>/roiwebui_module/portalMenuLoad.do?actualMenuId=0"></iframe><iframe id="portalWindow" name="portalWindow" src="<%= ctx %>/roiwebui_module/portalWindow.do?windowDescription="></iframe>
</body>
</html>
