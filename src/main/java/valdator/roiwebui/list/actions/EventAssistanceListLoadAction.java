package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.EventAssistanceListActionForm;
import valdator.roiwebui.list.common.EventAssistanceListArrayList;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * eventAssistanceListLoadAction.do: the login user's unread event assistance entries as a list
 * (EventAssistanceListArrayList), page navigateStartPos. Forwards to "showSearchList".
 */
public class EventAssistanceListLoadAction extends SearchListLoadAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null) {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
            BaseListActionForm listForm = listHelper.getSessionActionForm(request, new EventAssistanceListActionForm(), form);
            EventAssistanceListArrayList itemList = new EventAssistanceListArrayList(WebContext.getInstance(request),
                    sessionController.getEventAssistanceList(Integer.MAX_VALUE), newInfoBean(request, sessionController, listForm));
            itemList.setConfigurator(new AreaNameControllerConfigurator(request));
            return showList(mapping, request, (BaseListHolderActionForm) form, listForm, itemList, "EventAssistance", "eventAssistanceListLoadAction");
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
