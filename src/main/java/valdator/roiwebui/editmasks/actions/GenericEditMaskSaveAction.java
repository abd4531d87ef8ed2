/*
 * Handles the save request of an edit mask. It looks up the mask's control bean by the form's
 * EDIT_MASK_NAME attribute, loads the object and folder the form refers to, and asks the base
 * class for the tabs that take part. One EditMaskContext carries the control bean and the current
 * tab into every tab's save interface, so all tabs of the request share its values. Every pre-save
 * call runs before any post-save call. The transaction handler is kept in a local so the finally
 * block can roll back on every exit that did not reach the commit.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.beans.EditMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.EditMaskControllerConfigurator;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that saves an edit mask: runs preSaveTabValues of every valid tab, then
 * postSaveTabValues of each, in one transaction when the mask is Transacted. A forward a tab
 * returns ends the save (the transaction is rolled back); an error gives a message box. Otherwise
 * forwards to "closeTab" with the CloseTabInfoBean a tab put into the request (one for the form's
 * tabs if none did).
 */
public class GenericEditMaskSaveAction extends GenericEditMaskBaseAction
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        // Stays null unless a transaction was begun and has not yet been ended; the finally block
        // aborts whatever is still held here.
        RoiTransactionHandler rth = null;
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward means the session timed out, so the action stops before it reads
            // the form.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null)
            {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) form;
            EditMaskControlBean editMaskControl = new EditMaskControllerConfigurator(request)
                    .getEditMaskControlBean((String) actionForm.getAttribute(EDIT_MASK_NAME));
            // An unknown mask name produces the generic error box rather than an exception.
            if (editMaskControl == null)
            {
                return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox("valdator.roiwebui.UnknownError");
            }
            // Put into the request so that code running later in this request can read the mask's
            // control bean.
            request.setAttribute(EDIT_MASK_CONTROL, editMaskControl);
            GlobalObjectClientBean globalObject = getFirstObject(actionForm, sessionController);
            FolderObjectClientBean folder = getFolder(actionForm, sessionController);
            ArrayList tabs = getValidTabs(editMaskControl, actionForm, request, globalObject, folder);

            // The transaction begins only after the object, folder and tabs are resolved, so a
            // failure while loading them needs no rollback.
            if (editMaskControl.getTransacted())
            {
                rth = new RoiTransactionHandler();
                rth.begin();
            }
            EditMaskContext editMaskContext = new EditMaskContext();
            editMaskContext.setAttribute(EDIT_MASK_CONTROL, editMaskControl);
            // Pass 0 calls preSaveTabValues on every tab and pass 1 calls postSaveTabValues. With
            // tabs A and B the order is A.pre, B.pre, A.post, B.post.
            for (int pass = 0; pass < 2; pass++)
            {
                for (int i = 0; i < tabs.size(); i++)
                {
                    EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                    // Tabs without a save interface are skipped in both passes.
                    if (tabControl.getTabSaveActionInterface() == null)
                    {
                        continue;
                    }
                    // Overwritten for each tab, so an implementation can rely on "tabControl" only
                    // during its own call.
                    editMaskContext.setAttribute("tabControl", tabControl);
                    if (pass == 0)
                    {
                        actionForward = tabControl.getTabSaveActionInterface().preSaveTabValues(editMaskContext, actionForm, request,
                                sessionController, mapping);
                    }
                    else
                    {
                        actionForward = tabControl.getTabSaveActionInterface().postSaveTabValues(editMaskContext, actionForm, request,
                                sessionController, mapping);
                    }
                    // Returning here leaves rth set, so the finally block aborts the transaction
                    // and the earlier tabs' changes of a transacted mask are rolled back.
                    if (actionForward != null)
                    {
                        return actionForward;
                    }
                }
            }
            if (rth != null)
            {
                rth.end();
                // Cleared after the commit so that the finally block does not abort a transaction
                // that was already ended.
                rth = null;
            }
            // A tab may have put in its own bean to decide what the close page does. Only if none
            // did is a default built that closes the form's own tab and refreshes its portal tab.
            if (request.getAttribute("CloseTabInfoBean") == null)
            {
                CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
                closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
                closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
                closeTabInfo.setRefresh(true);
                request.setAttribute("CloseTabInfoBean", closeTabInfo);
            }
            return mapping.findForward("closeTab");
        }
        catch (Exception e)
        {
            // Any failure lands here, including one in begin or end. rth is still set unless end
            // succeeded, so the finally block rolls back.
            e.printStackTrace(System.err);
            return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
        finally
        {
            if (rth != null)
            {
                try
                {
                    // A failure during rollback is only printed, so it cannot replace the forward
                    // that was already chosen.
                    rth.abort();
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
