<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %><%
    // main tab of the mail filter mask: the values MailFilterObjectMainTabLoadAction put into the form
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    String action = maskForm == null || maskForm.getAttribute("action") == null ? "3" : maskForm.getAttribute("action").toString();
    String[] checkBoxes = new String[] { "active", "allIncoming", "globalFilter", "stopFilter" };
%><table class="mask">
<tr><td>Name</td><td><input type="text" name="name" id="name" value="<%= html(maskForm == null ? null : maskForm.getAttribute("name")) %>"></td></tr>
<tr><td>Action</td><td><select name="action" id="action">
<% String[] actions = new String[] { "1", "3", "4", "6" };
   for (int i = 0; i < actions.length; i++) { %><option value="<%= actions[i] %>"<%= actions[i].equals(action) ? " selected" : "" %>><%= actions[i] %></option><% } %>
</select></td></tr>
<tr><td>movePathId</td><td><input type="text" name="movePathId" value="<%= html(maskForm == null ? null : maskForm.getAttribute("movePathId")) %>"> <%= html(maskForm == null ? null : maskForm.getAttribute("movePathDisplay")) %></td></tr>
<tr><td>subject</td><td><input type="text" name="subject" value="<%= html(maskForm == null ? null : maskForm.getAttribute("subject")) %>"></td></tr>
<tr><td>text</td><td><textarea name="text"><%= html(maskForm == null ? null : maskForm.getAttribute("text")) %></textarea></td></tr>
<tr><td>toAddress</td><td><input type="text" name="toAddress" value="<%= html(maskForm == null ? null : maskForm.getAttribute("toAddress")) %>"></td></tr>
<% for (int i = 0; i < checkBoxes.length; i++) { %><tr><td><%= checkBoxes[i] %></td><td><input type="checkbox" name="<%= checkBoxes[i] %>" value="true"<%= maskForm != null && "true".equals(maskForm.getAttribute(checkBoxes[i])) ? " checked" : "" %>></td></tr>
<% } %>
<tr><td>Path</td><td id="actualPathDisplay"><%= html(maskForm == null ? null : maskForm.getAttribute("actualPathDisplay")) %></td></tr>
</table>
