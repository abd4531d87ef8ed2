/*
 * Item container for version object rows. Its area name is fixed as "VersionObject", its object
 * name is the class name of a SuperObjectClientBean, and its parent name is always null.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

public class VersionObjectItemContainer implements ListItemContainer {

	private Object obj = null;
	private Object parentObj = null;
	private String displayIdentifier = null;

	public VersionObjectItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		this.obj = obj;
		this.parentObj = parentObj;
		this.displayIdentifier = displayIdentifier;
	}

	public String getAreaName() {
		return "VersionObject";
	}

	public String getDisplayIdentifier() {
		return displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

	public Object getObject() {
		return obj;
	}

	/**
	 * Returns null, after printing, when obj is null or is not a SuperObjectClientBean.
	 */
	public String getObjectName() {
		try {
			SuperObjectClientBean so = (SuperObjectClientBean)obj;
			return so.getClassName();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public String getParentObjectName() {
		return null;
	}
}
