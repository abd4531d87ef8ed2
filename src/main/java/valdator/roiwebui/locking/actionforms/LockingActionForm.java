/*
 * Struts form filled from the lock request's parameters; objectIds stays null and portalTabNumber
 * stays -1 when the request does not send them.
 */
package valdator.roiwebui.locking.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input of the lock actions: the objects to lock (comma-separated ids) and the portal tab.
 */
public class LockingActionForm extends ActionForm {

	private String objectIds = null;
	private int portalTabNumber = -1;

	public String getObjectIds() { return objectIds; }
	public void setObjectIds(String objectIds) { this.objectIds = objectIds; }
	public int getPortalTabNumber() { return portalTabNumber; }
	public void setPortalTabNumber(int portalTabNumber) { this.portalTabNumber = portalTabNumber; }

}
