<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.tree.actionforms.FolderTreeActionForm" %><!DOCTYPE html>
<html>
<head><title><%= text(session, "valdator.roiwebui.tree.Title") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/dynamiccss/style.css">
<style>#tree { float: left; width: 30%; height: 85vh; overflow: auto; } #treeList { border: 0; width: 68%; height: 85vh; }</style>
<%
    FolderTreeActionForm treeForm = (FolderTreeActionForm) request.getAttribute("folderTreeActionForm");
    String startFolderId = treeForm == null ? "" : treeForm.getStartFolderId();
%>
<script>
function treeClickFromTree(url, target, id, pathStartId, chainId, reload) {
    document.getElementById("treeList").src = "<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?folderId=" + encodeURIComponent(unescape(id))
        + "&startFolderId=" + encodeURIComponent(pathStartId) + "&chainId=" + encodeURIComponent(chainId);
}
function openCloseTree(chainId) {
    location.href = "<%= ctx %>/roiwebui_module/folderTreeLoad.do?startFolderId=<%= html(startFolderId) %>&openClose=" + encodeURIComponent(unescape(chainId));
}
function showDescriptionCL(id) {
    document.getElementById("treeList").src = "<%= ctx %>/roiwebui_module/showDescription.do?objectId=" + encodeURIComponent(id);
}
// paths changed since the tree was loaded (FolderTreeUpdates): load it again
setInterval(function() {
    fetch("<%= ctx %>/roiwebui_module/folderTreeLoad.do?checkUpdates=true", { credentials: "same-origin" })
        .then(function(answer) { return answer.text(); })
        .then(function(text) { if (text == "true") { location.href = "<%= ctx %>/roiwebui_module/folderTreeLoad.do?startFolderId=<%= html(startFolderId) %>"; } });
}, 10000);
function showDescriptionMO(id) {
}
function showDescriptionMOut(id) {
}
</script>
</head>
<body style="font-family: sans-serif">
<!-- forward showFolderTree -->
<div id="tree">
<%= treeForm == null || treeForm.getTreeHtml() == null ? "" : treeForm.getTreeHtml() %>
</div>
<iframe id="treeList" name="treeList" src="about:blank"></iframe>
</body>
</html>
