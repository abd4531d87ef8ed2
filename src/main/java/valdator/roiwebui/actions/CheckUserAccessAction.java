/*
 * Chooses the user or group that the session controller uses for access checks, from a
 * comma-separated list of selected object ids. Only the first id counts. A
 * DirectoryObjectClientBean is set on the controller, and its name and its USER or GROUP type go
 * into the HTTP session. Any other object gives an error message. Every outcome puts a
 * FinishMessageActionForm into the request under its class name and forwards to
 * finishCheckUserAccess, with type 3 for errors and type 2 for success.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.CheckUserAccessActionForm;
import valdator.roiwebui.actionforms.FinishMessageActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Es wird eine Usergruppe bzw. ein Benutzer in der displaygroup
 * anzuzeigen und dadurch mit ihm weiterhin zu arbeiten.<br>
 * Es handelt sich um die Methode des "Checks" auf ein Benutzer<br>
 */
public class CheckUserAccessAction extends Action
{

  public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      ActionForward af = login.checkSessionTimeOut(mapping);      
      
      CheckUserAccessActionForm caf = (CheckUserAccessActionForm) actionform;
      
      // This check runs even after a timeout forward was returned above; that forward is then
      // replaced by the no-selection message.
      if(caf .getObjectIds() == null || caf .getObjectIds().equals("")){
        FinishMessageActionForm fmaf = new FinishMessageActionForm();        
        fmaf.setMessage(("valdator.roiwebui.NoObjectSelected")); 
        fmaf.setMessageType("3");
        request.setAttribute("FinishMessageActionForm", fmaf);
        af = (ActionForward) mapping.findForward("finishCheckUserAccess");
      }
            
      // af is still null only when the session is valid and at least one id was given.
      if (af == null) {
        SessionController sessionController = login.getSessionController();      
                
        // For example, "12,34" gives two tokens and only 12 is looked up. StringTokenizer skips
        // empty tokens, so a string made only of commas gives zero tokens, sets no user, and still
        // reaches the success message.
        StringTokenizer stObject = new StringTokenizer(caf.getObjectIds(), ",");
        int len = stObject.countTokens();
        int i = 0;
        // only the first selected object is used
        if (i < len){
          String objectId = stObject.nextElement().toString();
          GlobalObjectClientBean gocb =  sessionController.getGlobalObjectById(new Long(objectId));
          if(gocb instanceof DirectoryObjectClientBean){
            sessionController.setCheckAccessUser((DirectoryObjectClientBean)gocb);
            String userOrGroup = "USER";
            // Within the directory-object branch, a group bean changes the recorded type from USER
            // to GROUP.
            if (gocb instanceof DirectoryGroupObjectClientBean){
              userOrGroup = "GROUP";
            }
            // Name and type stay in the HTTP session until DisableCheckUserAccessAction removes
            // them.
            HttpSession httpSession = WebHelper.getSession(request);
            httpSession.setAttribute("CheckAccessObjectName", gocb.getName());
            httpSession.setAttribute("CheckAccessObjectType", userOrGroup);        
          } else {
            FinishMessageActionForm fmaf = new FinishMessageActionForm();        
            fmaf.setMessage("valdator.roiwebui.checkuseraccess.message.NoUserGroupMessage"); 
            fmaf.setMessageType("3");
            request.setAttribute("FinishMessageActionForm", fmaf);
            af = (ActionForward) mapping.findForward("finishCheckUserAccess");
          }
        }
        // Only the successful path leaves af null, so the success message is added here.
        if (af == null){
          FinishMessageActionForm fmaf = new FinishMessageActionForm();        
          fmaf.setMessage("valdator.roiwebui.checkuseraccess.message.CheckUserAccessMessage"); 
          fmaf.setMessageType("2");
          request.setAttribute("FinishMessageActionForm", fmaf);
          af = (ActionForward) mapping.findForward("finishCheckUserAccess");
        }
      }      
      return af;
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }    
    // Reached only after a printed exception; Struts then gets no forward.
    return null;    
  }
}
