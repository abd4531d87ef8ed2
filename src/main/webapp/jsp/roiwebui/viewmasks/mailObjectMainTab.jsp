<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.net.URLEncoder, java.util.ArrayList, valdator.roiwebui.list.entrybeans.DefaultEntryBean, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %><%
    // main tab of the mail view: the values MailObjectMainTabLoadAction put into the form; the body
    // text is in the session under the name the attribute "text" holds (or the text itself)
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    Object text = maskForm.getAttribute("text");
    if (text != null && session.getAttribute(text.toString()) != null) {
        text = session.getAttribute(text.toString());
    }
    Object mailDate = maskForm.getAttribute("mailDate");
    if (mailDate instanceof java.util.Date) {
        mailDate = new java.text.SimpleDateFormat(text(session, "VALDATOR.ROIWEBUI.DateTimePattern")).format((java.util.Date) mailDate);
    }
    String[] addresses = new String[] { "fromAddress", "toAddress", "ccAddress", "bccAddress", "dispositionNotificationTo" };
    String[] flags = new String[] { "seen", "answered", "flagged", "draft", "deleted" };
    ArrayList attachments = (ArrayList) maskForm.getAttribute("itemList");
%><script>
// a flag other than read, set or cleared by setMailFlag.do, which answers the flag's new state
function setMailFlag(box) {
    fetch('<%= ctx %>/roiwebui_module/setMailFlag.do?objectId=<%= html(maskForm.getObjectIds()) %>&flagName=%5C' + box.id + '&flagStatus=' + box.checked,
        { credentials: 'same-origin' }).then(function (answer) { return answer.json(); }).then(function (json) { box.checked = json.newFlagStatus == true; });
}
</script><table id="mailHeader">
<tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail.Subject") %></th><td id="subject"><%= html(maskForm.getAttribute("subject")) %></td></tr>
<% for (int i = 0; i < addresses.length; i++) { Object value = maskForm.getAttribute(addresses[i]); if (value != null && value.toString().length() > 0) { %><tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail." + addresses[i]) %></th><td id="<%= addresses[i] %>"><%= html(value) %></td></tr>
<% } } %><tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail.Date") %></th><td id="mailDate"><%= html(mailDate) %></td></tr>
<% if (maskForm.getAttribute("priority") != null) { %><tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail.Priority") %></th><td id="priority"><%= text(session, maskForm.getAttribute("priority").toString()) %></td></tr>
<% } if (maskForm.getAttribute("sensitivity") != null) { %><tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail.Sensitivity") %></th><td id="sensitivity"><%= text(session, maskForm.getAttribute("sensitivity").toString()) %></td></tr>
<% } %><tr><th align="left"><%= text(session, "valdator.roiwebui.viewmask.mail.Flags") %></th><td id="flags"><% for (int i = 0; i < flags.length; i++) { %><label><input type="checkbox" <%= i == 0 ? "disabled" : "onclick=\"setMailFlag(this)\"" %> id="<%= flags[i] %>"<%= "true".equals(maskForm.getAttribute(flags[i])) ? " checked" : "" %>> <%= text(session, "valdator.roiwebui.viewmask.mail." + flags[i]) %></label> <% } %></td></tr>
</table>
<hr>
<div id="mailText"><%= text == null ? "" : text.toString() %></div>
<hr>
<h3><%= text(session, "valdator.roiwebui.viewmask.mail.Attachments") %></h3>
<% if (attachments == null || attachments.isEmpty()) { %><p id="noAttachments"><%= text(session, "valdator.roiwebui.viewmask.mail.NoAttachments") %></p><% } else { %><ul id="attachments"><%
    for (int i = 0; i < attachments.size(); i++) {
        DefaultEntryBean attachment = (DefaultEntryBean) attachments.get(i); %><li><a href="<%= ctx %>/files/<%= html(attachment.getId()) %>/<%= html(URLEncoder.encode(attachment.getName(), "UTF-8").replace("+", "%20")) %>"><%= html(attachment.getName()) %></a></li><% } %></ul><% } %>
