/*
 * Turns the entries of a source list into ListEntryBean rows. For each entry, getListEntry asks
 * buildItemContainerEntry for a container, looks up a control config keyed by area name, object
 * name, parent name and display identifier, then uses the entry controller and display controller
 * for that config to fill and present the row. A container with a sub object gets a second entry
 * bean attached to the first. Subclasses supply buildItemContainerEntry; here it returns null, so
 * no rows are produced.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListArrayList;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;

public class BaseOpenListArrayList extends OpenListArrayList {
	
	public BaseOpenListArrayList(WebContext webContext, ArrayList sourceList, OpenListInfoBean openListInfoBean) {
		// The superclass gets 20 as its count, and the next line replaces displayCount with the
		// session attribute "MaxListCount". If that attribute is missing or not numeric,
		// Integer.valueOf throws and the constructor fails.
		super(webContext, sourceList, 20, openListInfoBean);
		this.displayCount = Integer.valueOf((String)webContext.getHttpSession().getAttribute("MaxListCount")).intValue();
	}
	
	/**
	 * Pre-fills using the count read from the session rather than the 20 passed to the superclass.
	 */
	public void preFill() {
		super.preFill(displayCount);
	}
	
	/**
	 * Returns null when no container is built or when any step throws. Those exceptions are
	 * logged with their stack trace.
	 */
	public ListEntryBean getListEntry(Object sourceObject, OpenListInfoBean openListInfoBean, int uniqueId) {
		ListEntryBean entryBean = null;
		try {
			// The info bean must be a BaseOpenListInfoBean; otherwise the ClassCastException is
			// caught below and null is returned.
			BaseOpenListInfoBean baseInfoBean = (BaseOpenListInfoBean)openListInfoBean;
			BaseOpenItemContainer itemContainer = buildItemContainerEntry(sourceObject, baseInfoBean);
			if (itemContainer != null) {

				String areaName = itemContainer.getAreaName();
				String objectName = itemContainer.getObjectName();
				String parentObjectName = itemContainer.getParentObjectName();
				String displayIdentifier = itemContainer.getDisplayIdentifier();

				ListEntryControlBean entryControlBean = 
					getEntryControlBean(baseInfoBean, areaName, objectName, parentObjectName, displayIdentifier);

				ListEntryControllerInterface entryController =	getEntryController(baseInfoBean, entryControlBean);
				ListDisplayControllerInterface displayController = baseInfoBean.getControllerHelper().getDisplayController(entryControlBean);
				// If a later step in this block throws, the bean filled up to that point is
				// returned rather than null.
				entryBean = entryController.fillEntryBean(webContext, itemContainer.getObject());
				entryBean.setDisplayController(displayController);
				entryBean.setTileName(entryControlBean.getTileName());
				entryBean.setUniqueId(uniqueId);

				// The original object is copied only when the container has one, and it must be a
				// GlobalObjectClientBean.
				if (itemContainer.getOriginalObject() != null) {
					GlobalObjectClientBean orgObj = (GlobalObjectClientBean)itemContainer.getOriginalObject();
					entryBean.setOriginalObject(orgObj);
				}
				
				// For the sub row, the sub object's class name is the object name and the main
				// object's name is the parent name. The sub row shares the main row's uniqueId,
				// and its original object is the sub object itself.
				if (itemContainer.getSubObject() != null) { //for second level, like example list subitems
					String subObjectName = itemContainer.getSubObjectName();
					ListEntryControlBean subEntryControlBean = 
						getEntryControlBean(baseInfoBean, areaName, subObjectName, objectName, displayIdentifier);
					ListEntryControllerInterface subEntryController = getEntryController(baseInfoBean, subEntryControlBean);
					ListDisplayControllerInterface subDisplayController = baseInfoBean.getControllerHelper().getDisplayController(subEntryControlBean);
					ListEntryBean subEntryBean = subEntryController.fillEntryBean(webContext, itemContainer.getSubObject());
					subEntryBean.setDisplayController(subDisplayController);
					subEntryBean.setTileName(subEntryControlBean.getTileName());
					subEntryBean.setUniqueId(uniqueId);
					subEntryBean.setOriginalObject(itemContainer.getSubObject());
					
					entryBean.setSubEntryBean(subEntryBean);
				}

			}
		}
		catch (Exception e) {
			// Exceptions are printed here and not passed on to the caller.
			e.printStackTrace();
    	}
		return entryBean;
	}
	
	/**
	 * Hook for subclasses; returning null makes getListEntry return null, so no row is made for
	 * that source object.
	 */
	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject, BaseOpenListInfoBean baseInfoBean) {
		return null;
	}
	
	public ListEntryControlBean getEntryControlBean(BaseOpenListInfoBean baseInfoBean, 
													String areaName, 
													String objectName, 
													String parentObjectName,
													String displayIdentifier) {
		ListEntryControlBean entryControlBean = 
			baseInfoBean.getControllerHelper().getEntryControllerConfig(areaName, objectName, parentObjectName, displayIdentifier);
		return entryControlBean;
	}

	/**
	 * Declared to throw so that subclass overrides can fail; getListEntry catches the exception.
	 */
	public ListEntryControllerInterface getEntryController(BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {
		ListEntryControllerInterface entryController = baseInfoBean.getControllerHelper().getEntryController(entryControlBean);
		return entryController;
	}

}
