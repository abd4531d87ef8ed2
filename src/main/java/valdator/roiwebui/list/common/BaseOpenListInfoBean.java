/*
 * Carries the per-request context an open list needs. SearchListLoadAction.newInfoBean sets all
 * three fields before the bean reaches the list; without that, they stay null.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.filelist.common.OpenListInfoBean;

/** Settings of an open list: session controller, display identifier and list controller helper. */
public class BaseOpenListInfoBean extends OpenListInfoBean {
    /**
     * Session controller of the login that loaded the list.
     */
    private SessionController sessionController = null;
    private String displayIdentifier = null;
    private ListControllerHelper controllerHelper = null;

    public SessionController getSessionController() {
        return sessionController;
    }

    public void setSessionController(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public void setDisplayIdentifier(String displayIdentifier) {
        this.displayIdentifier = displayIdentifier;
    }

    public ListControllerHelper getControllerHelper() {
        return controllerHelper;
    }

    public void setControllerHelper(ListControllerHelper controllerHelper) {
        this.controllerHelper = controllerHelper;
    }
}
