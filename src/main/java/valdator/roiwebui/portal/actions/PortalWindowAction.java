/*
 * Checks the session timeout, URL-encodes the window description of the PortalWindowActionForm in
 * place, and forwards to "showPortalWindow". When the session has timed out, the login's forward
 * is returned instead. Any exception is printed to stderr and yields a null forward.
 */
package valdator.roiwebui.portal.actions;

import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.portal.actionforms.PortalWindowActionForm;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * URL-encodes the window description and shows the portal window
 */
public class PortalWindowAction extends Action
{
   public ActionForward execute(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
      throws IOException, ServletException
   {
      try
      {
         RoiWebUILogin           login             = RoiWebUILogin.getInstance(request);
         ActionForward           actionForward     = login.checkSessionTimeOut(mapping);

         if (actionForward == null)
         {
            PortalWindowActionForm  actionForm        = (PortalWindowActionForm)form;

            String windowDescription  = actionForm.getWindowDescription();
            if(windowDescription != null)
            {
                // The one-argument URLEncoder.encode uses the platform default charset; for
                // example "My Window" becomes "My+Window". The encoded value replaces the
                // original, so a second pass would encode it again ("%" turns into "%25").
                windowDescription  = URLEncoder.encode(windowDescription);
                actionForm.setWindowDescription(windowDescription);
            }
            actionForward = mapping.findForward("showPortalWindow");
         }
         
         return actionForward;
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
         return null;
      }
   }
}
