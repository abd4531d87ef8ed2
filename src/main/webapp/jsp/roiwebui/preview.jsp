<%@ include file="/WEB-INF/jspf/text.jspf" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.Preview") %></title></head>
<body style="font-family: sans-serif">
<!-- forward show -->
<h1><%= text(session, "valdator.roiwebui.Preview") %></h1>
<p id="previewInstalled"><%= text(session, new valdator.roi.preview.PreviewHelperGateway().isPreviewInstalled() ? "valdator.roiwebui.preview.Installed" : "valdator.roiwebui.preview.NotInstalled") %></p>
</body>
</html>
