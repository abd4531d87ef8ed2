/*
 * Implemented per tab and reached through EditMaskTabControlBean.getTabSaveActionInterface.
 * GenericEditMaskSaveAction calls preSaveTabValues on all valid tabs before it calls
 * postSaveTabValues on any.
 */
package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Saves the values of one edit-mask tab; a returned forward ends the save.
 */
public interface EditMaskSaveActionInterface
{
    /**
     * Returning a forward or throwing here ends the save; for a transacted mask the transaction is
     * rolled back.
     */
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
            HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;

    /**
     * Called only after every tab's preSaveTabValues has returned null.
     */
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
            HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;
}
