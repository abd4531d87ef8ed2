/*
 * Looks up an object by the id held in the form and copies its description and display name back
 * into the same form for the "show" page. The lookup only runs after the session-timeout check
 * returns no forward.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ShowDescriptionActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowDescriptionAction extends Action {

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
                // The form serves as both input and output: the id is read from it, and the page
                // reads the description and name back from it.
                ShowDescriptionActionForm actionForm = (ShowDescriptionActionForm) form;
                SessionController sessionController = login.getSessionController();

                // A failed lookup, or a null bean reaching getDescription, throws; the catch then
                // returns a null forward.
                GlobalObjectClientBean gocb = sessionController
                        .getGlobalObjectById(new Long(actionForm
                                .getObjectId()));
                String description = gocb.getDescription();

                actionForm.setDescription(description);
                actionForm.setName(gocb.getDisplayName());

                af = mapping.findForward("show");
            }
            // A timeout forward is returned when set; otherwise af holds "show".
            return af == null ? actionForward : af;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
