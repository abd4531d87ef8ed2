/*
 * Loads version objects through the session controller of the request and wraps each one in a
 * container that shows it with the list form's display identifier.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.VersionObjectItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;

public class VersionObjectListLoadHelper extends BaseListLoadHelper {
    /**
     * Taken from the request's session when the helper is built, so every query made by this
     * helper uses that session.
     */
    private SessionController sessionController = null;
    /**
     * The criteria arrays are never assigned in this class, so every query passes null for each of
     * them.
     */
    private String[] attributes = null;
    private Object[] values = null;
    private int[] qualifiers = null;
    private boolean[] ignoreCases = null;
    private int[] clauses = null;
    
    public VersionObjectListLoadHelper(WebContext webContext, HttpServletRequest request) {
         super(webContext, request);   
         sessionController = (SessionController) WebSessionHelper.getSessionController(request);
    }
	
    /**
     * Queries objects of the version-object class. A null result yields null and an empty result
     * yields an empty array. listForm is read once per result, so it may be null only when nothing
     * is found.
     */
    public VersionObjectItemContainer[] getItemContainer(BaseListActionForm listForm) throws Exception {
    	SuperObjectClientBean[] versionObjectItems = sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(VersionObjectClientBean.CLASS_NAME), attributes, values, qualifiers, ignoreCases, clauses, null, null);

    	VersionObjectItemContainer[] itemContainer = null;
    	if (versionObjectItems != null) {
            int len = versionObjectItems.length;
            itemContainer = new VersionObjectItemContainer[len];
            for (int i=0; i < len; i++) {
                itemContainer[i] = new VersionObjectItemContainer(versionObjectItems[i], null, listForm.getDisplayIdentifier());
            }
    	}
    	return itemContainer;
    }
    
}
