<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.List, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean" %><%
    // extended attributes of the edited object (ExtendedAttributesTabLoadAction: name and formatted value, line breaks as <br>)
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    Object attributes = maskForm == null ? null : maskForm.getAttribute("extendedAttributes");
%><% if (!(attributes instanceof List) || ((List) attributes).isEmpty()) { %><p class="noExtendedAttributes"><%= text(session, "valdator.roiwebui.editmask.extendedattributes.None") %></p>
<% } else { %><table class="mask extendedAttributes">
<% for (int i = 0; i < ((List) attributes).size(); i++) { AttributeItemBean attribute = (AttributeItemBean) ((List) attributes).get(i); %><tr><td><%= html(attribute.getText()) %></td><td><%= html(attribute.getValue()).replaceAll("&lt;br&gt;", "<br>") %></td></tr>
<% } %></table>
<% } %>
