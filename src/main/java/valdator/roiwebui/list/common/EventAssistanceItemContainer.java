/*
 * Item container for the "EventAssistance" area. Its obj and subObj are EventAssistanceBeans, and
 * each name is the class name of the global object that the bean carries.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;

public class EventAssistanceItemContainer extends BaseOpenItemContainer {

	public EventAssistanceItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		super(obj, parentObj, displayIdentifier);
		areaName = "EventAssistance";
	}

	/**
	 * Returns null, after printing, when obj is not an EventAssistanceBean or the bean carries no
	 * global object.
	 */
	public String getObjectName() {
		try {
			EventAssistanceBean eventBean = (EventAssistanceBean)obj;
			GlobalObjectClientBean go = eventBean.getGlobalObject();
			return go.getClassName();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Same lookup as getObjectName, applied to the sub object.
	 */
	public String getSubObjectName() {
		try {
			EventAssistanceBean eventBean = (EventAssistanceBean)subObj;
			GlobalObjectClientBean go = eventBean.getGlobalObject();
			return go.getClassName();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	
}
