<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ include file="/WEB-INF/jspf/entryLink.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.list.common.FillAclHelper, valdator.roiwebui.list.entrybeans.DefaultEntryBean, valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean, valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean, valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator, valdator.webcomponents.common.WebContext, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean" %><%
    // one row of a folder list: the entry (request attribute listEntry) in the columns of the header
    // (listHeader); the name links to the entry's list, view or content, the ACL column is filled on demand
    DefaultEntryBean entry = (DefaultEntryBean) request.getAttribute("listEntry");
    ListHeaderBean header = (ListHeaderBean) request.getAttribute("listHeader");
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
%><tr class="listEntry" id="entry_<%= html(entry.getId()) %>"><%
    for (int i = 0; i < titles.size(); i++) {
        ListHeaderTitleBean title = (ListHeaderTitleBean) titles.get(i);
        String attribute = title.getAttribute();
        if ("acl".equals(attribute)) {
            new FillAclHelper(WebContext.getInstance(request), entry, new AreaNameControllerConfigurator(request)).fillAcl();
%><td align="<%= html(title.getAlign()) %>" class="acl<%= html(entry.getAclFieldCssSuffix()) %>"><%= html(entry.getAcl()) %></td><%
        } else if ("name".equals(attribute) && entryLink(ctx, entry) != null) {
%><td align="<%= html(title.getAlign()) %>"><a class="<%= entry.isFolder() ? "folder" : "object" %>" href="<%= html(entryLink(ctx, entry)) %>"><%= html(entry instanceof PortalMenuEntryEntryBean ? ((PortalMenuEntryEntryBean) entry).getDisplayName()
    : entry instanceof PortalMenuEntryMainEntryBean ? ((PortalMenuEntryMainEntryBean) entry).getDisplayName() : entry.getName()) %></a></td><%
        } else {
            Object value;
            try {
                value = org.apache.commons.beanutils.PropertyUtils.getProperty(entry, attribute);
            } catch (Exception e) {
                value = null;
            }
            if (value instanceof java.util.Date) {
                value = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern")).format((java.util.Date) value);
            }
%><td align="<%= html(title.getAlign()) %>"><%= html(value) %></td><%
        }
    }
%></tr>
