<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.webcomponents.filelist.common.ListHeaderBean, valdator.webcomponents.filelist.common.ListHeaderTitleBean" %><%
    // one row of a list: the entry (request attribute listEntry) in the columns of the header (listHeader)
    Object entry = request.getAttribute("listEntry");
    ListHeaderBean header = (ListHeaderBean) request.getAttribute("listHeader");
    ArrayList titles = header == null ? new ArrayList() : header.getHeaderTitleBeans();
%><tr class="listEntry"><%
    for (int i = 0; i < titles.size(); i++) {
        ListHeaderTitleBean title = (ListHeaderTitleBean) titles.get(i);
        Object value;
        try {
            value = org.apache.commons.beanutils.PropertyUtils.getProperty(entry, title.getAttribute());
        } catch (Exception e) {
            value = null;
        }
        if (value instanceof java.util.Date) {
            value = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern")).format((java.util.Date) value);
        }
%><td align="<%= html(title.getAlign()) %>"><%= html(value) %></td><%
    }
%></tr>
