/*
 * Tests whether the caller's backend session still works and routes on the outcome. If it works,
 * the user is redirected to the portal page action, with the wanted next action in the URL. If any
 * step fails, the login instance is removed, the wanted target is saved in the HTTP session, and
 * the showExternalLogin forward is used.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action für eine unversehrte Verbindung
 */
public class CheckLoginExternalAction extends Action
{

    /**
     * Set once, when the class is loaded, to the current time in milliseconds.
     */
    public static long uniqueId = System.currentTimeMillis();

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
      SessionController sessionController = null;
      RoiWebUILogin login = null;
      ActionForward af = null;
      HttpSession session = WebSessionHelper.getSession(request);
      
    	// Read from the request, not from the form bean, and null when the parameter is absent.
    	String nextAction = request.getParameter("nextAction");
    	String additionalParam = request.getParameter("additionalParam");
      
      try {
        login = RoiWebUILogin.getInstance(request);
        sessionController = login.getSessionController();
        // The return value is ignored. Only an exception here, or in the two lines above, leads to
        // the login branch.
        sessionController.isConnected();
        // additionalParam is appended raw, so it must bring its own separator: nextAction=x with
        // "&y=1" gives ...&nextAction=x&y=1&noCache=.... A missing nextAction becomes the text
        // null. The timestamp makes each URL unique. The third argument makes this a redirect.
        af=new ActionForward("showPortalExternal","/roiwebui_module/executeAction.do?parameterIdentifier=parameter.PortalPage&nextAction="+nextAction+(additionalParam == null ? "" : additionalParam)+"&noCache="+(new Date()).getTime(),true,true);       
      } 
      catch (Exception e)
      {
        sessionController = null;
        login.removeInstance(request);
        login = null;
        // Keeps the wanted target in the session, where it outlives this request.
        session.setAttribute("nextAction", nextAction);
        session.setAttribute("additionalParam", additionalParam);
        af = mapping.findForward("showExternalLogin");        
      }                
    	return af;
    }
}
