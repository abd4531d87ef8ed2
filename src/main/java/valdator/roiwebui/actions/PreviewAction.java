/*
 * Shows the preview page for a logged-in user. If the session-timeout check returns a forward,
 * that forward is used; otherwise the "show" forward is used. Any exception is printed and gives a
 * null forward.
 */
package valdator.roiwebui.actions;

import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        try {
            ActionForward af = null;
            RoiWebUILogin login = RoiWebUILogin
                .getInstance(request);

            // Session-Timeout abfangen
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {
                af = mapping.findForward("show");
            }

            // checkSessionTimeOut returns null while the session is valid, and only then is af
            // set.
            return af == null ? actionForward : af;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
