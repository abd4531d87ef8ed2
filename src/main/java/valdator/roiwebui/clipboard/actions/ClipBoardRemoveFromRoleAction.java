/*
 * Removes access control entries from a role's access control list, using two rounds of the same
 * request. After the session timeout check, a request without ids gets an error box. One with the
 * ask flag set gets a confirmation box built from the grantee of each entry. Otherwise the entries
 * are taken out of the list object and saved in one transactional facade update, after which
 * control forwards to finishClipBoard with a tab reload. Unlike the group variant, the ids here
 * are internal entry ids and folderId is the access control list itself.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ClipBoard PopUps to Remove Users or Groups from Roles.
 *
 */

public class ClipBoardRemoveFromRoleAction extends Action {


    /**
     * If the user confirms the removing we remove the entries from the role
     * otherwise the action is canceled
     */

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // Every Exception below, including the rethrown one from the update block, ends in the
        // UnknownError box of the outer catch.
        try {


            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A forward from the timeout check is returned immediately, before the form is even
            // cast.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null) {
                return actionForward;
            }

            ClipBoardActionForm actionForm = (ClipBoardActionForm) form;

            SessionController sessionController = login.getSessionController();

            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            WebHelper webHelper = new WebHelper();

            // A null or empty id string sets the NoId forward, which keeps the removal block from
            // running.
            if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
            } else if (actionForm.isAsk()) {
                ArrayList objectList = new ArrayList();

                // Each token is an internal id of an access control entry, not of the user or
                // group, so it is read with getInternalObjectById. Empty tokens are skipped, and
                // Long.decode accepts a 0x prefix.
                StringTokenizer remObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                int len = remObject.countTokens();
                for (int i = 0; i < len; i++) {

                    AccessControlEntryObjectClientBean aceObject = (AccessControlEntryObjectClientBean) sessionController.getInternalObjectById(Long.decode(remObject.nextToken()));
                    // The confirmation lists the grantee of each entry, so for ids "7,9" the user
                    // sees the two directory objects those entries grant to, not the entries
                    // themselves.
                    DirectoryObjectClientBean dirObject = aceObject.getGrantee();
                    String icon = wrp.getSmallIcon(dirObject);
                    String name = webHelper.getObjectDisplayName(webContext, dirObject);
                    objectList.add(new MsgBoxListBean(icon, name, null));
                }

                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                msgBoxHelper.setImageType("1");
                // The box gets this action's own path plus the folder, tab and collect-items
                // values, so a confirmed box can post the same data back; nothing changes in this
                // round.
                actionForward = msgBoxHelper.showAskMsgBox("/roiwebui_module/clipBoardRemoveFromRoleAction.do",
                        null,
                        actionForm.getFolderId(),
                        null,
                        actionForm.getPortalTabNumber() + "",
                        "valdator.roiwebui.clipboard.message.RemoveFromRole",
                        "valdator.roiwebui.clipboard.message.AskRemoveFromRole",
                        objectList,
                        actionForm.getCollectItemsId());

            }

            // Runs only when no forward was set earlier, which means the ids were present and the
            // ask flag was off.
            if (actionForward == null) {
                try {
                    // folderId is the id of the access control list; a wrong object type makes the
                    // cast throw into the outer catch.
                    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
                    AccessControlListObjectSessionFacade aclSessionFacade = new AccessControlListObjectSessionFacade(sessionController);

                    // The facade is set up with its name flag, its transaction flag and the list
                    // before the entries are changed.
                    aclSessionFacade.setNameWithId(false);
                    aclSessionFacade.setWithTransaction(true);
                    aclSessionFacade.setGlobalObject(acl);

                    StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
                    int len = st.countTokens();

                    // Each entry is fetched again by id with new Long, which, unlike Long.decode,
                    // rejects a 0x prefix. It is then removed from the list bean in memory, and
                    // only the single update below saves the result.
                    for (int i = 0; i < len; i++) {
                        acl.removeAccessControlEntryObject((AccessControlEntryObjectClientBean) sessionController.getInternalObjectById(new Long(st.nextToken())));
                    }

                    aclSessionFacade.update();
                } catch (Exception e) {
                    throw e;
                }

                // A finish form with the original tab number and reloadTab set is handed to the
                // finishClipBoard forward through a request attribute.
                FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
                finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
                finishActionForm.setReloadTab(true);
                request.setAttribute("FinishClipBoardActionForm", finishActionForm);
                actionForward = mapping.findForward("finishClipBoard");
            }

            return actionForward;
        } catch (Exception e) {
            // The trace goes to standard error, and the exception is passed to the error box for
            // display.
            e.printStackTrace(System.err);

            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }

}
