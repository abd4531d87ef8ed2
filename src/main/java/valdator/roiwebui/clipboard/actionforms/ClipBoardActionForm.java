/*
 * Struts form bean with the inputs shared by the clipboard actions; the paste action reads
 * folderId as its target and passes portalTabNumber on to the finish page unchanged.
 */
package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input of the clipboard actions: the selected objects (comma-separated ids), their folder or,
 * with folderId "-1", one folder per object in folderIds, the portal tab to reload, whether to
 * ask first and the id of items collected on the server.
 */
public class ClipBoardActionForm extends ActionForm {

	private String objectIds = null;
	/**
	 * For paste this must be a numeric object id; null or an empty string makes paste show the
	 * NoId message box instead.
	 */
	private String folderId = null;
	private String folderIds = null;
	/**
	 * Stays -1 when the request names no tab.
	 */
	private int portalTabNumber = -1;
	private boolean ask = false;
	private String collectItemsId = null;

	public String getObjectIds() { return objectIds; }
	public void setObjectIds(String objectIds) { this.objectIds = objectIds; }
	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public String getFolderIds() { return folderIds; }
	public void setFolderIds(String folderIds) { this.folderIds = folderIds; }
	public int getPortalTabNumber() { return portalTabNumber; }
	public void setPortalTabNumber(int portalTabNumber) { this.portalTabNumber = portalTabNumber; }
	public boolean isAsk() { return ask; }
	public void setAsk(boolean ask) { this.ask = ask; }
	public String getCollectItemsId() { return collectItemsId; }
	public void setCollectItemsId(String collectItemsId) { this.collectItemsId = collectItemsId; }

}
