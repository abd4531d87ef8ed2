/*
 * Reverses CheckUserAccessAction. After the session timeout check, it clears the check-access user
 * on the session controller and removes the stored name and type from the HTTP session. It then
 * forwards to finishDisableCheckUserAccess with a type 2 message held in the request. On timeout,
 * the timeout forward is returned and nothing is cleared.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.CheckUserAccessActionForm;
import valdator.roiwebui.actionforms.FinishMessageActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Anzeigen und Löschen eines Benutzer in der displaygroup
 * anzuzeigen und dadurch mit ihm weiterhin zu arbeiten.<br>
 * Es handelt sich um die Methode des Löschens eines Benutzers.
 */
public class DisableCheckUserAccessAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward af = login.checkSessionTimeOut(mapping);

			CheckUserAccessActionForm caf = (CheckUserAccessActionForm) actionform;
			if (af == null) {
				SessionController sessionController = login
						.getSessionController();
				/*Benutzer wird auf "null" gesetzt um die
				 Entriegelung anzudeuten
				 */
					sessionController.setCheckAccessUser(null);
					HttpSession httpSession = WebHelper.getSession(request);
					// removeAttribute does nothing for absent names, so calling this when no user
					// was selected still reaches the message.
					httpSession.removeAttribute("CheckAccessObjectName");
					httpSession.removeAttribute("CheckAccessObjectType");
					// af is always null at this point, because it was checked above and not
					// changed since, so the message is always set.
					if (af == null) {
						FinishMessageActionForm fmaf = new FinishMessageActionForm();
						fmaf.setMessage("valdator.roiwebui.checkuseraccess.message.DisableCheckUserAccessMessage");
						fmaf.setMessageType("2");
						request.setAttribute("FinishMessageActionForm", fmaf);
						af = (ActionForward) mapping
								.findForward("finishDisableCheckUserAccess");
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
