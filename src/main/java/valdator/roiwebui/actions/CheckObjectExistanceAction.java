/*
 * Decides whether an object name is already taken. After the session timeout check, a name that
 * equals the edited object's current name, ignoring case, is not a clash. Otherwise the parent
 * folder's items are searched first. If that finds nothing, the session controller checks the name
 * within the given class. The result goes onto the form, and the finishObjectExistance forward
 * follows.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.CheckObjectExistanceActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckObjectExistanceAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try {
      ActionForward af = null;
          
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      af = login.checkSessionTimeOut(mapping);
      if (af == null) {
        SessionController sessionController = login.getSessionController();
        CheckObjectExistanceActionForm caf = (CheckObjectExistanceActionForm) actionform;
        boolean isExistant = false;
        String originalName = null;
        // An empty objectId means a new object, so there is no current name to compare.
        if(caf.getObjectId() != null && caf.getObjectId().length() > 0)
        {
          GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(caf.getObjectId()));
          originalName = gocb.getName();
        }
        if(originalName != null && originalName.equalsIgnoreCase(caf.getName()))
        {
          isExistant = false;
        }
        else
        {
          String folderId = caf.getFolderId();
          // Without a folder id, the folder search is skipped and only the class-wide check below
          // runs.
          if(folderId != null && folderId.length() > 0)
          {
            FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(folderId));
            isExistant = parentFolder.hasItem(caf.getName());
          }
          // Runs only when the folder search found nothing, so a folder hit saves this second
          // backend call.
          if(!isExistant)
          {
            isExistant = sessionController.isObjectExistant(caf.getClassName(), caf.getName());
          }
        }
        caf.setIsExistant(isExistant);
        af = mapping.findForward("finishObjectExistance");
      }
      return af;
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }    
    // Reached only after a printed exception; Struts then gets no forward.
    return null;    
  }
}
