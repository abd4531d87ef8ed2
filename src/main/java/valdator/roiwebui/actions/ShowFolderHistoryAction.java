/*
 * Builds the search query for the folder history page, stores it in the form and always forwards
 * to "show". The query template is a meta-database module property in which ${ID} is replaced by
 * the form's object ids. When there are no object ids, the folder id is used instead.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ShowFolderHistoryActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFolderHistoryAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        try {

            // A missing login instance or controller throws into the outer catch, which returns a
            // null forward.
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            SessionController sessionController = login.getSessionController();
            
            ShowFolderHistoryActionForm actionForm = (ShowFolderHistoryActionForm) form;
            
            String query = null;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                String querySpec = "MAIN_MODULE_MANAGEMENT/roiwebui/control/FolderHistory/ShowFolderHistoryQuery";
                query = metaDb.getSimplePropertyValue(querySpec)[0];
                StringUtils su = new StringUtils();
                // Object ids are used only when they contain non-blank text; a value of only
                // spaces falls back to the folder id.
                if (actionForm.getObjectIds() != null && actionForm.getObjectIds().trim().length() > 0) {
                    query = su.strReplace(query, "${ID}", actionForm.getObjectIds());
                } else {
                    query = su.strReplace(query, "${ID}", actionForm.getFolderId());
                }
            } catch (Throwable t) {
                // Any failure while reading the template or replacing the id falls back to
                // "inpath:" followed by the object ids, even when the form supplied only a folder
                // id.
                query = new StringBuffer("inpath:").append(actionForm.getObjectIds()).toString();
            }
            
            actionForm.setQuery(query);
            return mapping.findForward("show");
            
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
