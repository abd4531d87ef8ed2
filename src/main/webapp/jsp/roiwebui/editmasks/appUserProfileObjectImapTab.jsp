<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %><%
    // IMAP tab of the user profile: the days back from today an IMAP client sees of a mailbox, the user's own value or
    // the MetaDb default (MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/MailboxSelectedTimespan; 0: all mails)
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    boolean overwrite = maskForm != null && "true".equals(maskForm.getAttribute("overwriteMailboxTimespan"));
%><table class="mask">
<tr><td><%= text(session, "valdator.roiprotocols.editmask.appuserprofile.DefaultTimespan") %></td><td id="mailboxTimespanDefaultValue"><%= html(maskForm == null ? null : maskForm.getAttribute("mailboxTimespanDefaultValue")) %></td></tr>
<tr><td><label for="overwriteMailboxTimespan"><%= text(session, "valdator.roiprotocols.editmask.appuserprofile.OverwriteTimespan") %></label></td><td><input type="checkbox" name="overwriteMailboxTimespan" id="overwriteMailboxTimespan" value="true"<%= overwrite ? " checked" : "" %>></td></tr>
<tr><td><label for="mailboxTimespan"><%= text(session, "valdator.roiprotocols.editmask.appuserprofile.Timespan") %></label></td><td><input type="text" name="mailboxTimespan" id="mailboxTimespan" size="5" value="<%= html(maskForm == null ? null : maskForm.getAttribute("mailboxTimespan")) %>"> <%= text(session, "valdator.roiprotocols.editmask.appuserprofile.Days") %></td></tr>
</table>
