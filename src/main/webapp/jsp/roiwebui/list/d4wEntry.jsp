<%@ page import="valdator.webcomponents.common.WebContext, valdator.webcomponents.filelist.entrybeans.ListEntryBean" %><%
    // one row of a desk4web list: its display controller fills the columns (address, project time),
    // then the row is drawn as in a folder list
    ListEntryBean d4wEntry = (ListEntryBean) request.getAttribute("listEntry");
    d4wEntry.getDisplayController().fillEntryBean(WebContext.getInstance(request), d4wEntry);
%><jsp:include page="/jsp/roiwebui/list/fileEntry.jsp"/>
