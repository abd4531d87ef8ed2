/*
 * Reports whether a MetaDb entry with the given name already exists under a folder, and whether
 * the user may write it. After the session timeout check, a name equal to the object's current
 * name counts as free. Otherwise the folder path plus the name is looked up through MetaDbUtils,
 * and a hit is checked for write access. Both flags are set on the form before forwarding to
 * finishMetaDbEntryExistance.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roiwebui.actionforms.CheckMetaDbEntryExistanceActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.locking.common.LockHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckMetaDbEntryExistanceAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward here means the session timed out. It is returned as is and no check
      // runs.
      ActionForward af = login.checkSessionTimeOut(mapping);
      	
      if (af == null) {
        SessionController sessionController = login.getSessionController();
        CheckMetaDbEntryExistanceActionForm caf = (CheckMetaDbEntryExistanceActionForm) actionform;
        boolean isExistant = false;
        boolean hasAccess = false;
        
        String originalName = null;
        // An empty objectId means no existing object, so there is no current name to compare.
        if(caf.getObjectId() != null && caf.getObjectId().length() > 0)
        {
          GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(caf.getObjectId()));
          originalName = gocb.getName();
        }
        // Case is ignored: stored Report with entered report counts as no clash.
        if(originalName != null && originalName.equalsIgnoreCase(caf.getName()))
        {
          isExistant = false;
        }
        else
        {
          FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(caf.getFolderId()));        
                    
          MetaDbPropertyBean mdpb = null;
          try {
            StringBuffer sb = new StringBuffer();
            // Drops a fixed 21-character prefix of the folder path, then appends /name to form the
            // lookup key.
            String folderKey = parentFolder.getAnyFolderPath().substring(21);            
            sb.append(folderKey).append("/").append(caf.getName());
          	MetaDbUtils mdu = new MetaDbUtils(sessionController);
            mdpb = mdu.findByPath(sb.toString(),true);
            if(mdpb != null) isExistant = true;
          } catch (Throwable t) {
		  }
          // mdpb is non-null here, because isExistant becomes true only right after a non-null
          // lookup.
          if(isExistant)
          {
            GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(mdpb.getId());
            hasAccess = gocb.checkEffectiveAccess(LockHelper.WRITE_ACCESS);
          }
        }
        // hasAccess stays false whenever no entry exists.
        caf.setHasWriteAccess(hasAccess);
        caf.setIsExistant(isExistant);
        af = mapping.findForward("finishMetaDbEntryExistance");
      }
      return af;
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }    
    // Reached only after an exception, which is printed; Struts then gets no forward.
    return null;    
  }
}
