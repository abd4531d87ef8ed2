/*
 * Serializable holder for one clipboard entry kept in the session; the paste action reads action
 * to choose copy or move and folderObject as the move source.
 */
package valdator.roiwebui.clipboard.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/**
 * One clipboard item: the object, the folder it was taken from and the action (0 copy, 1 cut).
 */
public class ClipBoardItemBean implements Serializable {

	/**
	 * Defaults to 0, so an item whose action is never set is pasted as a copy.
	 */
	private int action = 0;
	private GlobalObjectClientBean globalObject = null;
	private GlobalObjectClientBean folderObject = null;

	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public GlobalObjectClientBean getGlobalObject() { return globalObject; }
	public void setGlobalObject(GlobalObjectClientBean globalObject) { this.globalObject = globalObject; }
	public GlobalObjectClientBean getFolderObject() { return folderObject; }
	public void setFolderObject(GlobalObjectClientBean folderObject) { this.folderObject = folderObject; }

}
