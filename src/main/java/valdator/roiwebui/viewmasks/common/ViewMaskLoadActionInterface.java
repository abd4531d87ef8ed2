/*
 * Contract for the per-tab loaders, which receive the shared context, the form and the backend
 * controller.
 */
package valdator.roiwebui.viewmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the values of one view-mask tab; a returned forward ends the load.
 */
public interface ViewMaskLoadActionInterface
{
  /**
   * Results go into the action form or the context; NoteObjectsTabLoadAction and
   * StorageAreaTabLoadAction always return null.
   */
  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception;
}
