/*
 * Wraps one list row: the displayed object, an optional second-level sub object, the object it was
 * derived from, the area name and the display identifier. The list code reads these to choose
 * entry controllers and fill entry beans. Names are the class names of GlobalObjectClientBean
 * objects, and subclasses set areaName or change how names are read.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

public class BaseOpenItemContainer implements ListItemContainer {
	
	protected Object obj = null;
	protected Object parentObj = null;
	protected Object subObj = null;
	protected String displayIdentifier = null;
	protected String areaName = null;
	/**
	 * The object a row was derived from; it is set separately and stays null unless
	 * setOriginalObject is called.
	 */
	protected Object originalObject = null;

	public BaseOpenItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
		this.obj = obj;
		this.parentObj = parentObj;
	}

	public Object getObject() {
		return obj;
	}

	/**
	 * Returns null, after printing the stack trace, when obj is null or is not a
	 * GlobalObjectClientBean.
	 */
	public String getObjectName() {
		try {
			GlobalObjectClientBean go = (GlobalObjectClientBean)obj;
			return go.getClassName();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Always null in this class, so the row's controller lookup gets no parent name.
	 */
	public String getParentObjectName() {
		return null;
	}
	
	public Object getSubObject() {
		return subObj;
	}

	/**
	 * Same rule as getObjectName but applied to subObj, so it also returns null when no sub object
	 * was set.
	 */
	public String getSubObjectName() {
		try {
			GlobalObjectClientBean go = (GlobalObjectClientBean)subObj;
			return go.getClassName();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public void setSubObject(Object subObj) {
		this.subObj = subObj;
	}

	public String getAreaName() {
		return areaName;
	}
	
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	
	public String getDisplayIdentifier() {
		return displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}
	
	public Object getOriginalObject() {
		return originalObject;
	}

	public void setOriginalObject(Object originalObject) {
		this.originalObject = originalObject;
	}

	
	
}
