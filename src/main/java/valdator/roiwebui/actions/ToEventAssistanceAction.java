/*
 * Records the event assistance object of each selected object, or of the current folder when
 * nothing is selected, in the user profile. The form's comma-separated object ids are resolved one
 * by one, and each event assistance object id is passed to
 * EventAssistanceHelper.storeToAppUserProfile. After the loop the event assistance service is
 * updated once. Both the nothing-selected case and the success case put a FinishMessageActionForm
 * into the request and forward to "finishToEventAssistance".
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.FinishMessageActionForm;
import valdator.roiwebui.actionforms.ToEventAssistanceActionForm;
import valdator.roiwebui.common.EventAssistanceHelper;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the event assistance object of each selected object (or of the
 * folder, if no object is selected) in the user profile and updates
 * the event assistance service.
 */

public class ToEventAssistanceAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    try {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      // Only a null forward from checkSessionTimeOut lets the store step below run. A non-null one
      // is returned as is, unless the nothing-selected branch overwrites it.
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(mapping);

      ToEventAssistanceActionForm toEventAssistanceActionForm = (ToEventAssistanceActionForm) form;
      // Null or empty object ids fall back to the folder id. A null folder id or the value "-1"
      // counts as nothing selected and yields the NoObjectSelected key with message type "3".
      if (toEventAssistanceActionForm.getObjectIds() == null || toEventAssistanceActionForm.getObjectIds().equals("")) {            
        if (toEventAssistanceActionForm.getFolderId() == null || toEventAssistanceActionForm.getFolderId().equals("-1")) {
          FinishMessageActionForm finishMessageActionForm = new FinishMessageActionForm();
          finishMessageActionForm.setMessage("valdator.roiwebui.NoObjectSelected");
          finishMessageActionForm.setMessageType("3");
          request.setAttribute("FinishMessageActionForm", finishMessageActionForm);
          actionForward = mapping.findForward("finishToEventAssistance");
        }
        else{
          // The folder id becomes the only token, so the loop below handles the folder exactly
          // like one selected object.
          toEventAssistanceActionForm.setObjectIds(toEventAssistanceActionForm.getFolderId()); 
        }
      }

      if (actionForward == null) {
        SessionController sessionController = roiWebUILogin.getSessionController();

        EventAssistanceHelper eaHelper = new EventAssistanceHelper(sessionController);
        // Ids are split on commas only, e.g. "12,34" gives two tokens. Spaces stay inside a token
        // and make new Long fail for that id.
        StringTokenizer stObject = new StringTokenizer(toEventAssistanceActionForm.getObjectIds() ,",");
        int len = stObject.countTokens();
        for (int i = 0; i < len; i++) {
          String objectId = stObject.nextElement().toString();
          // Each id fails on its own: a non-numeric token, a failed lookup or a null event
          // assistance object is swallowed, and the remaining ids are still processed.
          try {
            // objects that cannot be resolved are skipped
            GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(objectId)).getEventAssistanceObject();
            eaHelper.storeToAppUserProfile("EventAssistance", go.getId().toString(), "ExcludeFromEventAssistance");
          } 
          catch (Exception e) {
          }
        }
        // Called once after the loop, even when every id was skipped, so the success message (type
        // "2") is shown regardless.
        eaHelper.updateEAService();

        FinishMessageActionForm finishMessageActionForm = new FinishMessageActionForm();
        finishMessageActionForm.setMessage("valdator.roiwebui.eventassistance.AddToFinishMessage");
        finishMessageActionForm.setMessageType("2");
        request.setAttribute("FinishMessageActionForm", finishMessageActionForm);
        actionForward = mapping.findForward("finishToEventAssistance");          
      }

      return actionForward;
    } 
    catch (Exception e) {
      // Any other exception is printed and null is returned, so no forward happens.
      e.printStackTrace(System.err);
    }
    return null;
  }
}
