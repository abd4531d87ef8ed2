/*
 * Wraps a listed object, its parent and a display identifier that can be replaced, so the note
 * objects list can read names through ListItemContainer. Both name getters treat the stored values
 * as GlobalObjectClientBean and return null when reading fails.
 */
package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

/**
 * List item container for the note objects view
 */
public class NoteObjectsItemContainer implements ListItemContainer {

	private Object obj = null;
	private Object parentObj = null;
	private String displayIdentifier = null;

	public NoteObjectsItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
		this.obj = obj;
		this.parentObj = parentObj;
	}

	public Object getObject() {
		return this.obj;
	}

	public String getObjectName() {
		// A null object or one of another type throws inside the try, so the stack trace goes to
		// stderr and the method returns null.
		try {
			GlobalObjectClientBean go = (GlobalObjectClientBean) this.obj;
			return go.getClassName();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public String getParentObjectName() {
		try {
			GlobalObjectClientBean go = (GlobalObjectClientBean) this.parentObj;
			return go.getClassName();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public String getAreaName() {
		return "NoteObjectsView";
	}

	public String getDisplayIdentifier() {
		return this.displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

}
