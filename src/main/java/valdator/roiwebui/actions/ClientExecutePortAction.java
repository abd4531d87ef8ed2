/*
 * Looks up, through RegisterPortHelper, the port registered for the form's user name and the
 * request's remote IP address. It stores the port on the form and forwards to next, or to error
 * when the helper returns -1.
 */
package valdator.roiwebui.actions;

import valdator.roiwebui.actionforms.ClientExecutePortActionForm;
import valdator.roiwebui.common.RegisterPortHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the portnumer request
 */
public class ClientExecutePortAction extends Action
{

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try {
      ClientExecutePortActionForm af = (ClientExecutePortActionForm) form;
      String ip = request.getRemoteAddr();
      int port = RegisterPortHelper.getPort(af.getUserName(), ip);
      af.setPort(port);
      ActionForward tempAf = null;
      // Only -1 leads to error; every other value, including 0, goes to next.
      if(port != -1)
      {
        tempAf = mapping.findForward("next");
      }
      else
      {
        tempAf = mapping.findForward("error");
      }      
      return tempAf;      
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }    
    // Reached only after a printed exception; Struts then gets no forward.
    return null;    
  }
  
}
