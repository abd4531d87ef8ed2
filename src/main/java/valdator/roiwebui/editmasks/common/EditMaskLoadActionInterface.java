/*
 * Counterpart of the save interface for loading a tab. Implementations receive the shared
 * EditMaskContext, the form, the request, the SessionController and the mapping, and return null
 * to let the load go on.
 */
package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the values of one edit-mask tab; a returned forward ends the load.
 */
public interface EditMaskLoadActionInterface
{
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
            HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;

    /**
     * Takes the same parameters as preLoadTabValues; any exception goes to the caller.
     */
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
            HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;
}
