/*
 * Builds search result rows from object ids. Each Long id is loaded through the session controller
 * and swapped for its displayable object. If that object has a main object for list, the row shows
 * the main object and keeps the displayable object as a sub row. allItemsHash ensures each main
 * object makes at most one row for the life of this list. Entry controllers receive this list's
 * configurator.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrycontroller.SearchListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchListArrayList extends BaseOpenListArrayList {

	private AreaNameControllerConfigurator configurator = null;
	/**
	 * Keys are the ids of objects already turned into rows; values are unused empty strings.
	 */
	private Hashtable allItemsHash = new Hashtable();
	private String areaName = "Search";
	
	public SearchListArrayList(WebContext webContext, ArrayList sourceList, OpenListInfoBean openListInfoBean) {
		super(webContext, sourceList, openListInfoBean);
		allItemsHash = new Hashtable();
	}
	
	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject, BaseOpenListInfoBean baseInfoBean) {
		SearchItemContainer itemContainer = null;
		try {
			// Source entries must be Long ids; any other type throws, the error is printed and
			// null is returned.
			GlobalObjectClientBean globalObject = baseInfoBean.getSessionController().getGlobalObjectById((java.lang.Long)sourceObject);
			// Keeps the object as loaded, before the displayable and main object swaps.
			GlobalObjectClientBean originalObject = globalObject;
            globalObject = globalObject.getDisplayableObject();
			GlobalObjectClientBean subObject = null;

            if (globalObject.getMainObjectForList() != null) {
            	subObject = globalObject; //for Example List
            	globalObject = globalObject.getMainObjectForList(); //for Example Item
            }
			
			// Example: hits A and B share main object M. A makes a row for M with sub object A; B
			// finds M's id already present and returns null, so no row is added.
			if (!allItemsHash.containsKey(globalObject.getId())) {
				allItemsHash.put(globalObject.getId(), "");
				
				itemContainer = new SearchItemContainer(globalObject, null, baseInfoBean.getDisplayIdentifier());
				// The area name defaults to "Search" and can be changed with setAreaName before
				// rows are built.
				itemContainer.setAreaName(areaName);
				itemContainer.setSubObject(subObject);
				itemContainer.setOriginalObject(originalObject);
			}

		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return itemContainer;
	}

	
	public ListEntryControllerInterface getEntryController(BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {
		// The cast requires a SearchListEntryController, and the configurator is null unless
		// setConfigurator was called.
		ListEntryControllerInterface entryController = super.getEntryController(baseInfoBean, entryControlBean);
		((SearchListEntryController)entryController).setConfigurator(configurator);
		return entryController;
	}

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}
	
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
