/*
 * Reuses the search list pipeline for event assistance entries. execute and its session check come
 * from SearchListLoadAction, and only loadList is replaced, to fetch the entries from the session
 * controller instead of running a text query.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.EventAssistanceListActionForm;
import valdator.roiwebui.list.common.EventAssistanceListArrayList;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * eventAssistanceListLoadAction.do: the login user's unread event assistance entries as a list
 * (EventAssistanceListArrayList), page navigateStartPos. Forwards to "showSearchList".
 */
public class EventAssistanceListLoadAction extends SearchListLoadAction {

    protected ActionForward loadList(ActionMapping mapping, HttpServletRequest request, ActionForm form, SessionController sessionController)
            throws Exception {
        BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
        BaseListActionForm listForm = listHelper.getSessionActionForm(request, new EventAssistanceListActionForm(), form);
        // The entries are requested with Integer.MAX_VALUE and handed, together with a fresh info
        // bean, to the array list, which showList fills before counting.
        EventAssistanceListArrayList itemList = new EventAssistanceListArrayList(WebContext.getInstance(request),
                sessionController.getEventAssistanceList(Integer.MAX_VALUE), newInfoBean(request, sessionController, listForm));
        itemList.setConfigurator(new AreaNameControllerConfigurator(request));
        // The form is not a SearchListActionForm, so createListHeader adds no admin columns;
        // "EventAssistance" is the area used for its menus.
        return showList(mapping, request, (BaseListHolderActionForm) form, listForm, itemList, "EventAssistance", "eventAssistanceListLoadAction");
    }
}
