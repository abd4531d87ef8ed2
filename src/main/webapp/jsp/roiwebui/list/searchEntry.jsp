<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ include file="/WEB-INF/jspf/entryLink.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.entrybeans.DefaultEntryBean, valdator.roiwebui.list.entrybeans.PathEntryBean, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean" %><%
    // one row of a search or event assistance list: the entry (request attribute listEntry) in the columns of
    // the header (listHeader); the name links to the object's list, view or content, the paths to their folders
    DefaultEntryBean entry = (DefaultEntryBean) request.getAttribute("listEntry");
    ListHeaderBean header = (ListHeaderBean) request.getAttribute("listHeader");
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
%><tr class="listEntry" id="entry_<%= html(entry.getId()) %>"><%
    for (int i = 0; i < titles.size(); i++) {
        ListHeaderTitleBean title = (ListHeaderTitleBean) titles.get(i);
        String attribute = title.getAttribute();
        Object value;
        try {
            value = org.apache.commons.beanutils.PropertyUtils.getProperty(entry, attribute);
        } catch (Exception e) {
            value = null;
        }
        if (value instanceof java.util.Date) {
            value = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern")).format((java.util.Date) value);
        }
        if ("name".equals(attribute) && entryLink(ctx, entry) != null) {
%><td align="<%= html(title.getAlign()) %>"><a class="<%= entry.isFolder() ? "folder" : "object" %>" href="<%= html(entryLink(ctx, entry)) %>"><%= html(entry.getName()) %></a></td><%
        } else if ("path".equals(attribute)) {
            // the first folder of the object (path, folderId, pathChainId of the entry), then the others (pathList)
            ArrayList paths = new ArrayList();
            PathEntryBean first = new PathEntryBean();
            first.setPath((String) value);
            first.setFolderId((String) org.apache.commons.beanutils.PropertyUtils.getProperty(entry, "folderId"));
            first.setPathChainId((String) org.apache.commons.beanutils.PropertyUtils.getProperty(entry, "pathChainId"));
            paths.add(first);
            ArrayList others = (ArrayList) org.apache.commons.beanutils.PropertyUtils.getProperty(entry, "pathList");
            if (others != null) {
                paths.addAll(others);
            }
%><td align="<%= html(title.getAlign()) %>"><%
            for (int p = 0; p < paths.size(); p++) {
                PathEntryBean path = (PathEntryBean) paths.get(p);
                if (path.getFolderId() != null && path.getPath() != null && path.getPath().length() > 0) {
%><a class="path" href="<%= ctx %>/roiwebui_module/defaultFileListLoadAction.do?folderId=<%= html(path.getFolderId()) %>&amp;chainId=<%= html(path.getPathChainId()) %>"><%= html(path.getPath()) %></a><br><%
                }
            }
%></td><%
        } else {
%><td align="<%= html(title.getAlign()) %>"><%= html(value) %></td><%
        }
    }
%></tr>
