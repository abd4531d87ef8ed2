<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %><%!
    /** A date of the filter as the save action reads it (yyyyMMddHHmm). */
    private String date(GenericEditMaskActionForm maskForm, String name) {
        Object value = maskForm == null ? null : maskForm.getAttribute(name);
        return value instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyyMMddHHmm").format((java.util.Date) value) : "";
    }
%><%
    // filter of the unclosed SMB objects list of the window windowId (the mask page carries it): name, last modifier
    // and the time range
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
%><table class="mask">
<tr><td><label for="name"><%= text(session, "valdator.roiwebui.list.header.Name") %></label></td><td><input type="text" name="name" id="name" value="<%= html(maskForm == null ? null : maskForm.getAttribute("name")) %>"></td></tr>
<tr><td><label for="lastModifier"><%= text(session, "valdator.roiprotocols.editmask.unclosedsmbobjectsfilter.LastModifier") %></label></td><td><input type="text" name="lastModifier" id="lastModifier" value="<%= html(maskForm == null ? null : maskForm.getAttribute("lastModifier")) %>"></td></tr>
<tr><td><label for="fromDate"><%= text(session, "valdator.roiprotocols.editmask.unclosedsmbobjectsfilter.Between") %></label></td><td><input type="text" name="fromDate" id="fromDate" size="12" value="<%= date(maskForm, "fromDate") %>"> &ndash; <input type="text" name="toDate" id="toDate" size="12" value="<%= date(maskForm, "toDate") %>"> <small><%= text(session, "valdator.roiprotocols.editmask.unclosedsmbobjectsfilter.DateFormat") %></small></td></tr>
</table>
