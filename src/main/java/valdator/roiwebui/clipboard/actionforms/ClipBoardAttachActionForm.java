/*
 * Holds the fields of an attach request: the comma-separated ids of the target objects, a folder
 * id, and the portal tab number, which starts at -1 until it is set.
 */
package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

public class ClipBoardAttachActionForm extends ActionForm {
	
	private String folderId = null;
	
	private int portalTabNumber = -1;
	
	private String objectIds = null;
	
	public String getObjectIds() { return objectIds; }
	public void setObjectIds(String objectIds) { this.objectIds = objectIds; }
	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public int getPortalTabNumber() { return portalTabNumber; }
	public void setPortalTabNumber(int portalTabNumber) { this.portalTabNumber = portalTabNumber; }

}
