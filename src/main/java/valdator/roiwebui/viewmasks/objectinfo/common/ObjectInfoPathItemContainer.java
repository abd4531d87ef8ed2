/*
 * Adapts an ObjectInfoBean entry of the object info path list to ListItemContainer. Names come
 * from the GlobalObjectClientBean held inside that bean, and the display identifier can be
 * replaced after construction.
 */
package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

/**
 * List item container for the object info path view
 */
public class ObjectInfoPathItemContainer implements ListItemContainer {

	private Object obj = null;
	private Object parentObj = null;
	private String displayIdentifier = null;

	public ObjectInfoPathItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		this.obj = obj;
		this.parentObj = parentObj;
		this.displayIdentifier = displayIdentifier;
	}

	public String getAreaName() {
		return "ObjectInfoPathView";
	}

	public String getDisplayIdentifier() {
		return this.displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

	public Object getObject() {
		return this.obj;
	}

	public String getObjectName() {
		try {
			ObjectInfoBean objectInfo = (ObjectInfoBean) this.obj;
			GlobalObjectClientBean gocb = objectInfo.getGlobalObject();
			// A bean with no global object yields an empty string, while a null bean or one of
			// another type reaches the catch and yields null.
			return (gocb != null) ? gocb.getClassName() : "";
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public String getParentObjectName() {
		try {
			// Reads obj, the same value getObjectName unwraps, so both getters report the same
			// class name. Here a missing global object throws inside the try, so the result is
			// null rather than an empty string.
			ObjectInfoBean objectInfoBean = (ObjectInfoBean) obj;
			GlobalObjectClientBean go = objectInfoBean.getGlobalObject();
			return go.getClassName();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}

	}
}
