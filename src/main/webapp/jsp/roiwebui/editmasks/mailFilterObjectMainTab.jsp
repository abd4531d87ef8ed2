<%@ include file="/WEB-INF/jspf/text.jspf" %><%@ taglib uri="/WEB-INF/tld/roiwebui.tld" prefix="roiwebui" %><%@ page import="java.util.List, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean" %><%!
    private Object attr(GenericEditMaskActionForm maskForm, String name) {
        return maskForm == null ? null : maskForm.getAttribute(name);
    }
%><%
    // main tab of the mail filter mask: the values MailFilterObjectMainTabLoadAction put into the form
    GenericEditMaskActionForm maskForm = (GenericEditMaskActionForm) request.getAttribute("genericEditMaskActionForm");
    String action = attr(maskForm, "action") == null ? "3" : attr(maskForm, "action").toString();
    String[] checkBoxes = new String[] { "active", "allIncoming", "globalFilter", "stopFilter" };
    // the conditions travel in one field as the save action reads them: attrName;value$//$attrName;value
    // (a semicolon inside a name or value as ##semicolon##); the load action hands them over as MailFilterBeans
    Object conditions = attr(maskForm, "filterList");
    StringBuffer filterList = new StringBuffer();
    if (conditions instanceof List) {
        for (int i = 0; i < ((List) conditions).size(); i++) {
            MailFilterBean condition = (MailFilterBean) ((List) conditions).get(i);
            filterList.append(i > 0 ? "$//$" : "").append(condition.getAttribute()).append(';').append(condition.getValue());
        }
    } else if (conditions != null && !"-1".equals(conditions)) {
        filterList.append(conditions);
    }
    // starting a workflow is offered only where a workflow engine is installed (or the filter already does it)
    boolean hasWorkflow = "true".equals(attr(maskForm, "hasWorkflow")) || "6".equals(action);
    String[] actions = hasWorkflow ? new String[] { "1", "3", "4", "6" } : new String[] { "1", "3", "4" };
%><table class="mask">
<tr><td><label for="name"><%= text(session, "valdator.roiwebui.editmask.mailfilter.Name") %></label></td><td><input type="text" name="name" id="name" value="<%= html(attr(maskForm, "name")) %>"></td></tr>
<tr><td><label for="filterList"><%= text(session, "valdator.roiwebui.editmask.mailfilter.Conditions") %></label></td><td>
<% if (conditions instanceof List) { %><table id="conditions"><% for (int i = 0; i < ((List) conditions).size(); i++) { MailFilterBean condition = (MailFilterBean) ((List) conditions).get(i); %><tr><td><%= html(condition.getAttribute().replaceAll("##semicolon##", ";")) %></td><td><%= html(condition.getDisplayValue()) %></td></tr><% } %></table>
<% } %><input type="text" name="filterList" id="filterList" size="60" value="<%= html(filterList) %>"><br><small><%= text(session, "valdator.roiwebui.editmask.mailfilter.ConditionsHint") %></small></td></tr>
<tr><td><label for="action"><%= text(session, "valdator.roiwebui.editmask.mailfilter.Action") %></label></td><td><select name="action" id="action">
<% StringBuffer actionTexts = new StringBuffer();
   for (int i = 0; i < actions.length; i++) { actionTexts.append(i > 0 ? "|" : "").append("valdator.roiwebui.editmask.mailfilter.action.").append(actions[i]); }
   pageContext.setAttribute("listValues", String.join("|", actions));
   pageContext.setAttribute("listTexts", actionTexts.toString());
   pageContext.setAttribute("selectedAction", action); %><roiwebui:optionList defaultValueProperty="selectedAction"/>
</select></td></tr>
<tr><td><label for="movePathId"><%= text(session, "valdator.roiwebui.editmask.mailfilter.MovePath") %></label></td><td><input type="text" name="movePathId" id="movePathId" value="<%= html(attr(maskForm, "movePathId")) %>"> <span id="movePathDisplay"><%= html(attr(maskForm, "movePathDisplay")) %></span></td></tr>
<tr><td><label for="linkBack"><%= text(session, "valdator.roiwebui.editmask.mailfilter.LinkBack") %></label></td><td><select name="linkBack" id="linkBack"><option value="false"><%= text(session, "valdator.roiwebui.eadesigner.False") %></option><option value="true"<%= "true".equals(attr(maskForm, "linkBack")) ? " selected" : "" %>><%= text(session, "valdator.roiwebui.eadesigner.True") %></option></select></td></tr>
<tr><td><label for="subject"><%= text(session, "valdator.roiwebui.editmask.mailfilter.Subject") %></label></td><td><input type="text" name="subject" id="subject" value="<%= html(attr(maskForm, "subject")) %>"></td></tr>
<tr><td><label for="text"><%= text(session, "valdator.roiwebui.editmask.mailfilter.Text") %></label></td><td><textarea name="text" id="text"><%= html(attr(maskForm, "text")) %></textarea></td></tr>
<tr><td><label for="toAddress"><%= text(session, "valdator.roiwebui.editmask.mailfilter.ToAddress") %></label></td><td><input type="text" name="toAddress" id="toAddress" size="60" autocomplete="off" value="<%= html(attr(maskForm, "toAddress")) %>"><div id="toAddressChoices"></div></td></tr>
<tr><td><label for="forwardWithoutStore"><%= text(session, "valdator.roiwebui.editmask.mailfilter.ForwardWithoutStore") %></label></td><td><input type="checkbox" name="forwardWithoutStore" id="forwardWithoutStore" value="true"<%= "true".equals(attr(maskForm, "forwardWithoutStore")) ? " checked" : "" %>></td></tr>
<% if (hasWorkflow) { %><tr><td><label for="workflowName"><%= text(session, "valdator.roiwebui.editmask.mailfilter.WorkflowName") %></label></td><td><input type="text" name="workflowName" id="workflowName" value="<%= html(attr(maskForm, "workflowName")) %>"></td></tr>
<tr><td><label for="workflowDescription"><%= text(session, "valdator.roiwebui.editmask.mailfilter.WorkflowDescription") %></label></td><td><input type="text" name="workflowDescription" id="workflowDescription" value="<%= html(attr(maskForm, "workflowDescription")) %>"></td></tr>
<% } %><% for (int i = 0; i < checkBoxes.length; i++) { %><tr><td><label for="<%= checkBoxes[i] %>"><%= text(session, "valdator.roiwebui.editmask.mailfilter." + checkBoxes[i]) %></label></td><td><input type="checkbox" name="<%= checkBoxes[i] %>" id="<%= checkBoxes[i] %>" value="true"<%= "true".equals(attr(maskForm, checkBoxes[i])) ? " checked" : "" %>></td></tr>
<% } %>
<% if (attr(maskForm, "actualPathDisplay") != null) { %><tr><td><%= text(session, "valdator.roiwebui.editmask.mailfilter.Path") %></td><td id="actualPathDisplay"><%= html(attr(maskForm, "actualPathDisplay")) %></td></tr>
<% } %></table>
<script>
(function () {
    var module = "<%= ctx %>/roiwebui_module/", name = document.getElementById("name"), form = name.form;
    function field(fieldName) { return form.elements[fieldName] ? form.elements[fieldName].value : ""; }
    // before saving: checkObjectExistance.do answers whether the folder (or another mail filter) has the name already
    form.addEventListener("submit", function (event) {
        var check = new XMLHttpRequest();
        check.open("GET", module + "checkObjectExistance.do?className=MAILFILTEROBJECT&name=" + encodeURIComponent(name.value)
            + "&objectId=" + field("objectIds").split(",")[0] + "&folderId=" + field("folderId"), false);
        check.send();
        var answer = new DOMParser().parseFromString(check.responseText, "text/html").getElementById("isExistant");
        if (answer && answer.textContent == "<%= text(session, "valdator.roiwebui.Yes") %>" && !confirm("<%= text(session, "valdator.roiwebui.check.NameExists") %>")) {
            event.preventDefault();
        }
    });
    // address completion: mailAddressSearch.do offers the addresses that match the last entry of the field
    var toAddress = document.getElementById("toAddress"), choices = document.getElementById("toAddressChoices");
    toAddress.addEventListener("input", function () {
        choices.innerHTML = "";
        var search = new XMLHttpRequest();
        search.onload = function () {
            var items = search.responseXML ? search.responseXML.getElementsByTagName("item") : [];
            if (items.length == 0) return; // a request overtaken by a newer one answers no items
            for (var i = 0; i < items.length; i++) {
                var choice = document.createElement("a");
                choice.href = "#";
                choice.textContent = items[i].getElementsByTagName("name")[0].textContent;
                choice.setAttribute("data-value", items[i].getElementsByTagName("value")[0].textContent);
                choice.onclick = function () { toAddress.value = this.getAttribute("data-value"); choices.innerHTML = ""; toAddress.focus(); return false; };
                choices.appendChild(choice);
                choices.appendChild(document.createElement("br"));
            }
        };
        search.open("GET", module + "mailAddressSearch.do?field=" + encodeURIComponent(toAddress.value));
        search.send();
    });
})();
</script>
