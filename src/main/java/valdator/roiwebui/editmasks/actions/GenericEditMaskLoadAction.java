/*
 * Struts entry point that opens a generic edit mask. It checks the login, looks up the mask
 * configuration by name, loads the first object and the folder, and gets the valid tabs from the
 * base class. It then runs two passes of tab load hooks over one shared EditMaskContext, so the
 * post pass can rely on every pre pass having finished. Any exception ends in the generic error
 * message box.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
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
 * Struts action that opens an edit mask: runs preLoadTabValues of every valid tab, then
 * postLoadTabValues of each; the first forward a tab returns ends the load. Forwards to the mask's
 * GenericMaskJSP if set, else to "showEditMask"; an unknown mask gives a message box.
 */
public class GenericEditMaskLoadAction extends GenericEditMaskBaseAction
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // Without a SessionController the timeout forward is returned before anything else
            // runs.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null)
            {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) form;
            // Mask configuration found by the name in the form attribute editMaskName; an unknown
            // or missing name gives null.
            EditMaskControlBean editMaskControl = new EditMaskControllerConfigurator(request)
                    .getEditMaskControlBean((String) actionForm.getAttribute(EDIT_MASK_NAME));
            if (editMaskControl == null)
            {
                return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox("valdator.roiwebui.UnknownError");
            }
            // Stored in the request before the hooks run, so hooks and the JSP can read the mask
            // configuration.
            request.setAttribute(EDIT_MASK_CONTROL, editMaskControl);
            GlobalObjectClientBean globalObject = getFirstObject(actionForm, sessionController);
            FolderObjectClientBean folder = getFolder(actionForm, sessionController);
            ArrayList tabs = getValidTabs(editMaskControl, actionForm, request, globalObject, folder);

            // One context shared by all hooks of this request, so values stored by a pre hook are
            // visible to later hooks.
            EditMaskContext editMaskContext = new EditMaskContext();
            editMaskContext.setAttribute(EDIT_MASK_CONTROL, editMaskControl);
            for (int i = 0; i < tabs.size(); i++)
            {
                EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                if (tabControl.getTabLoadActionInterface() != null)
                {
                    // Overwritten before each call, so a hook finds its own tab under
                    // "tabControl".
                    editMaskContext.setAttribute("tabControl", tabControl);
                    actionForward = tabControl.getTabLoadActionInterface().preLoadTabValues(editMaskContext, actionForm, request,
                            sessionController, mapping);
                    // The first non-null forward returns at once: later tabs and the whole post
                    // pass are skipped.
                    if (actionForward != null)
                    {
                        return actionForward;
                    }
                }
            }
            // Starts only after every pre hook returned null.
            for (int i = 0; i < tabs.size(); i++)
            {
                EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
                if (tabControl.getTabLoadActionInterface() != null)
                {
                    editMaskContext.setAttribute("tabControl", tabControl);
                    actionForward = tabControl.getTabLoadActionInterface().postLoadTabValues(editMaskContext, actionForm, request,
                            sessionController, mapping);
                    if (actionForward != null)
                    {
                        return actionForward;
                    }
                }
            }
            // An empty GenericMaskJSP counts as unset and falls back to the showEditMask forward.
            if (editMaskControl.getGenericMaskJSP() != null && editMaskControl.getGenericMaskJSP().length() > 0)
            {
                // Forwards without a redirect, with the path taken relative to the web context.
                return new ActionForward(null, editMaskControl.getGenericMaskJSP(), false, true);
            }
            return mapping.findForward("showEditMask");
        }
        catch (Exception e)
        {
            // Logs the error, then shows the generic message box with the exception attached.
            e.printStackTrace(System.err);
            return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }
}
