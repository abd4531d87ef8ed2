/*
 * Presents an item of the storage area view through ListItemContainer. The item's name is its Java
 * runtime class name, the parent's name comes from a GlobalObjectClientBean, and the display
 * identifier is set only by the constructor.
 */
package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

/**
 * List item container for the storage area view
 */
public class StorageAreaAllItemContainer implements ListItemContainer {

	private Object obj = null;
	private Object parentObj = null;
	private String displayIdentifier = null;

	public StorageAreaAllItemContainer(Object obj, Object parentObj, String displayIdentifier) {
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
			// A null obj throws inside the try, and the method returns null without logging.
			return obj.getClass().getName();
		} catch (Exception e) {

			return null;
		}
	}

	public String getParentObjectName() {
		// The cast runs outside the try, so a parent of another type throws ClassCastException to
		// the caller. A null parent passes the cast, and the method then returns null from the
		// catch.
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) parentObj;
		try {
			return gocb.getClassName();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
