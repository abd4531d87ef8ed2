/*
 * Presents a storage area item whose parent is a folder through ListItemContainer. It reports the
 * item's Java runtime class name, the folder's class name from FolderObjectClientBean, and a
 * display identifier set only by the constructor.
 */
package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

/**
 * List item container for the storage area view with a folder as parent
 */
public class StorageAreaItemContainer implements ListItemContainer {

	private Object obj = null;
	private Object parentObj = null;
	private String displayIdentifier = null;

	public StorageAreaItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		this.obj = obj;
		this.parentObj = parentObj;
		this.displayIdentifier = displayIdentifier;
	}

	public String getAreaName() {
		return "StorageAreaView";
	}

	public String getDisplayIdentifier() {
		return this.displayIdentifier;
	}

	public Object getObject() {
		return this.obj;
	}

	public String getObjectName() {
		try {
			// Uses the runtime class of obj, not a bean property. A null obj yields null with no
			// logged trace.
			return obj.getClass().getName();
		} catch (Exception e) {

			return null;
		}
	}

	public String getParentObjectName() {
		// Casting before the try lets a non-folder parent throw ClassCastException out of the
		// method, while a null parent reaches the catch and the method returns null.
		FolderObjectClientBean folderObject = (FolderObjectClientBean) parentObj;
		try {
			return folderObject.getClassName();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
