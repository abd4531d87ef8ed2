<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ taglib uri="/WEB-INF/tld/roiwebui.tld" prefix="roiwebui" %><%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %><%!
    /** A field's value: what the load action took over from the last search (dates as yyyyMMdd), else empty. */
    private String value(GenericEditMaskActionForm maskForm, String name) {
        Object value = maskForm == null ? null : maskForm.getAttribute(name);
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyyMMdd").format((java.util.Date) value);
        }
        return value == null ? "" : html(value);
    }
%><%
    // main tab of the extended search: one section per search handler (attributeList, in the order of selectedTab);
    // the save action asks the selected handler for the query, all of them if it has none; x_dateAttributes names
    // the date fields (yyyyMMdd) of a section
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    String[] handlers = new String[] { "valdator.roi.extendedsearch.ExtendedSearchFolderImpl", "valdator.roi.extendedsearch.ExtendedSearchMailImpl",
        "valdator.desk4web.wiki.extendedsearch.ExtendedSearchWikiImpl" };
    String[] prefixes = new String[] { "folder", "mail", "wiki" };
    String[][] fields = new String[][] {
        { "folder_query", "folder_name", "folder_description" },
        { "mail_query", "mail_subject", "mail_fromAddress", "mail_toAddress", "mail_ccAddress", "mail_content", "mail_nameAttachment", "mail_contentAttachment" },
        { "wiki_query" } };
    String selectedTab = maskForm == null || maskForm.getAttribute("selectedTab") == null ? "0" : maskForm.getAttribute("selectedTab").toString();
%><% for (int i = 0; i < handlers.length; i++) { %><input type="hidden" name="attributeList" value="<%= handlers[i] %>">
<input type="hidden" name="<%= prefixes[i] %>_dateAttributes" value="<%= prefixes[i] %>_fromDate,<%= prefixes[i] %>_toDate">
<% } %><p><label for="selectedTab"><%= text(session, "valdator.roiwebui.extendedsearch.SearchIn") %></label> <select name="selectedTab" id="selectedTab">
<% for (int i = 0; i < handlers.length; i++) { %><option value="<%= i %>"<%= String.valueOf(i).equals(selectedTab) ? " selected" : "" %>><%= text(session, "valdator.roiwebui.extendedsearch." + prefixes[i]) %></option><% } %>
</select></p>
<% for (int i = 0; i < handlers.length; i++) { %><fieldset id="section_<%= prefixes[i] %>"><legend><%= text(session, "valdator.roiwebui.extendedsearch." + prefixes[i]) %></legend><table class="mask">
<% for (int j = 0; j < fields[i].length; j++) { %><tr><td><label for="<%= fields[i][j] %>"><%= text(session, "valdator.roiwebui.extendedsearch." + fields[i][j]) %></label></td><td><input type="text" name="<%= fields[i][j] %>" id="<%= fields[i][j] %>" size="40" value="<%= value(maskForm, fields[i][j]) %>"></td></tr>
<% } %><tr><td><label for="<%= prefixes[i] %>_fromDate"><%= text(session, "valdator.roiwebui.extendedsearch.ChangedBetween") %></label></td><td><input type="text" name="<%= prefixes[i] %>_fromDate" id="<%= prefixes[i] %>_fromDate" size="8" value="<%= value(maskForm, prefixes[i] + "_fromDate") %>"> &ndash; <input type="text" name="<%= prefixes[i] %>_toDate" id="<%= prefixes[i] %>_toDate" size="8" value="<%= value(maskForm, prefixes[i] + "_toDate") %>"> <small><%= text(session, "valdator.roiwebui.extendedsearch.DateFormat") %></small></td></tr>
<% if (prefixes[i].equals("mail")) { %><tr><td><label for="mail_priority"><%= text(session, "valdator.roiwebui.extendedsearch.mail_priority") %></label></td><td><select name="mail_priority" id="mail_priority"><option value=""></option><roiwebui:drawMetaDbOptionList drawMetaDbOptionList="MAIN_MODULE_MANAGEMENT/roiwebui/control/MailPriorityOptionList"/></select></td></tr>
<tr><td><label for="mail_sensitivity"><%= text(session, "valdator.roiwebui.extendedsearch.mail_sensitivity") %></label></td><td><select name="mail_sensitivity" id="mail_sensitivity"><option value=""></option><roiwebui:drawMetaDbOptionList drawMetaDbOptionList="MAIN_MODULE_MANAGEMENT/roiwebui/control/MailSensitivityOptionList"/></select></td></tr>
<% } %><% if (prefixes[i].equals("wiki")) { %><tr><td><label for="wiki_withHistory"><%= text(session, "valdator.roiwebui.extendedsearch.wiki_withHistory") %></label></td><td><input type="checkbox" name="wiki_withHistory" id="wiki_withHistory" value="true"<%= "true".equals(value(maskForm, "wiki_withHistory")) ? " checked" : "" %>></td></tr>
<% } %></table></fieldset>
<% } %>
<% if (maskForm != null && maskForm.getFolderId() != null && maskForm.getFolderId().length() > 0) { %><p><%= text(session, "valdator.roiwebui.extendedsearch.InFolder") %> <span id="actualPathDisplay"><%= html(maskForm.getAttribute("actualPathDisplay")) %></span></p>
<% } %>
