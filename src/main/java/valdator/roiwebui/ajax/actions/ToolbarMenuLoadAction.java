/*
 * Builds the toolbar menu for an object, its folder and an optional parent area as JSON, and
 * writes it directly to the response for an AJAX call. The form's ids are resolved through the
 * SessionController and passed with the area name to MenuHelper.getJsonMenu. The null forward is
 * then returned, so Struts does not forward further. A session timeout returns the timeout forward
 * without writing anything.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.ToolbarMenuLoadActionForm;
import valdator.roiwebui.common.MenuHelper;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;

public class ToolbarMenuLoadAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    try {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(mapping);

      if (actionForward == null) {
        SessionController sessionController = roiWebUILogin.getSessionController();                

        ToolbarMenuLoadActionForm toolbarMenuLoadActionForm = (ToolbarMenuLoadActionForm) form;

        String objectId = toolbarMenuLoadActionForm.getObjectId();
        String folderId = toolbarMenuLoadActionForm.getFolderId();
        String parentAreaName = toolbarMenuLoadActionForm.getParentAreaName();

        // A blank area name is passed on as null, the same as a missing one.
        if (parentAreaName != null && parentAreaName.trim().length() == 0){
          parentAreaName = null;
        }
        
        JSONObject menu = new JSONObject();
        // An empty or missing id leaves its object null for MenuHelper. A non-numeric id or any
        // failure while building leaves menu as the empty object, so the client receives {}.
        try{
          GlobalObjectClientBean object = null;
          if(objectId != null && objectId.length() > 0){
            object = sessionController.getGlobalObjectById(new Long(objectId));
          }
                    
          GlobalObjectClientBean parentObject = null;
          if(folderId != null && folderId.length() > 0){
            parentObject = sessionController.getGlobalObjectById(new Long(folderId));
          }
          
          MenuHelper menuHelper = new MenuHelper(request);
          menu = menuHelper.getJsonMenu(object, parentObject, parentAreaName);
        }
        catch(Exception e){
        }
        
        response.addHeader("Content-type", "application/json");
        response.getOutputStream().print(menu.toString()); 
      }
      return actionForward;
    } 
    catch (Exception e) {
      // Failures outside the inner try, such as an error writing the response, are printed and
      // null is returned.
      e.printStackTrace(System.err);
    }

    return null;
  }
}
