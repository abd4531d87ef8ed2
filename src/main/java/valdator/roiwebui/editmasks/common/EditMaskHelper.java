package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.locking.common.LockHelper;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers shared by the edit-mask tab actions.
 */
public class EditMaskHelper
{
    /**
     * Puts the home path and the current folder path of the mask into the form.
     */
    public void handlePathInfos(SessionController sessionController, HttpServletRequest request,
            GenericEditMaskActionForm actionForm) throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Returns null when the login user may change the object, else the forward of a message box
     * with the given message key.
     */
    public ActionForward checkObjectEditAccess(HttpServletRequest request, ActionMapping mapping,
            SessionController sessionController, String objectId, String messageKey) throws Exception
    {
        GlobalObjectClientBean globalObject = objectId == null || objectId.length() == 0 ? null
                : sessionController.getGlobalObjectById(new Long(objectId));
        if (globalObject != null && new LockHelper().checkObjectEditAccess(globalObject)) {
            return null;
        }
        return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox(messageKey);
    }
}
