<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ page import="java.util.ArrayList, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm, valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean, valdator.roiwebui.viewmasks.extendedattributes.beans.GroupedAttributesBean" %><%
    // extended attributes tab: the attribute groups ExtendedAttributesTabLoadAction put into the form
    GenericViewMaskActionForm maskForm = (GenericViewMaskActionForm) request.getAttribute("genericViewMaskActionForm");
    ArrayList groups = (ArrayList) maskForm.getAttribute("extendedAttributes");
%><% if (groups == null || groups.isEmpty()) { %><p id="noAttributes"><%= text(session, "valdator.roiwebui.viewmask.extendedattributestab.NoAttributes") %></p><% } else { %>
<table id="extendedAttributes">
<% for (int i = 0; i < groups.size(); i++) {
       GroupedAttributesBean group = (GroupedAttributesBean) groups.get(i);
       if (group.getIsGroup()) { %><tr><th colspan="2" align="left"><%= html(group.getDisplayName()) %></th></tr><% }
       ArrayList attributes = group.getAttributes();
       for (int j = 0; attributes != null && j < attributes.size(); j++) { AttributeItemBean attribute = (AttributeItemBean) attributes.get(j); %>
<tr><td><%= html(attribute.getText()) %></td><td><%= html(attribute.getValue()) %></td></tr><% } } %>
</table><% } %>
