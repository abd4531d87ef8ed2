/*
 * Builds event assistance rows from EventAssistanceBeans. Each bean's id is resolved to a global
 * object through the session controller. If that fails, the entry is marked read and no row is
 * made. When the object has a main object for list, the row shows the main object and keeps the
 * original event as a sub row. Entry controllers created here receive this list's configurator.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.list.entrycontroller.EventAssistanceListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;

public class EventAssistanceListArrayList extends BaseOpenListArrayList {
	
	private AreaNameControllerConfigurator configurator = null;
	
	public EventAssistanceListArrayList(WebContext webContext, ArrayList sourceList, OpenListInfoBean openListInfoBean) {
		super(webContext, sourceList, openListInfoBean);
	}
	
	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject, BaseOpenListInfoBean baseInfoBean) {
		EventAssistanceItemContainer itemContainer = null;
		// This cast is outside the try, so a source object of another type throws to getListEntry,
		// which catches it.
		EventAssistanceBean eventBean = (EventAssistanceBean)sourceObject;
		try {
			GlobalObjectClientBean globalObject = null;
			try {
				// If the lookup throws, the entry is marked read, globalObject stays null and null
				// is returned.
				globalObject = baseInfoBean.getSessionController().getGlobalObjectById(eventBean.getId());
			}
			catch (Exception e) {
				baseInfoBean.getSessionController().setEventAssistanceEntryRead(eventBean.getId());
			}

			if (globalObject != null) {
				
				GlobalObjectClientBean subObject = null;
				EventAssistanceBean subEventBean = null;
				
				// Example: event for object X whose main object is M. The original bean becomes
				// the sub bean and carries X. A new main bean gets M's id and class name, subId X
				// and the event's type. subEventBean is the same instance as the incoming bean, so
				// that bean is changed too.
				if (globalObject.getMainObjectForList() != null) {
					subObject = globalObject; //for Example List
					globalObject = globalObject.getMainObjectForList(); //for Example Item
					subEventBean = eventBean;
					subEventBean.setGlobalObject(subObject); 
					eventBean = new EventAssistanceBean();
					eventBean.setId(globalObject.getId());
					eventBean.setSubId(subObject.getId());
					eventBean.setClassName(globalObject.getClassName());
					eventBean.setType(subEventBean.getType());
				}

				eventBean.setGlobalObject(globalObject);
				itemContainer = new EventAssistanceItemContainer(eventBean, null, baseInfoBean.getDisplayIdentifier());
				// The sub object stays null when there is no main object, so getListEntry builds
				// no second-level row.
				itemContainer.setSubObject(subEventBean);
			}
		}
		catch (Exception e) {
			// Any other failure also marks the entry read; an error from that call is ignored so
			// the original exception is still printed.
			try {
				baseInfoBean.getSessionController().setEventAssistanceEntryRead(eventBean.getId());
			}
			catch (Exception ex) {
			}
			e.printStackTrace(System.err);
		}
		
		
		return itemContainer;
	}

	public ListEntryControllerInterface getEntryController(BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {
		// The cast requires an EventAssistanceListEntryController. The configurator is null unless
		// setConfigurator was called first.
		ListEntryControllerInterface entryController = super.getEntryController(baseInfoBean, entryControlBean);
		((EventAssistanceListEntryController)entryController).setConfigurator(configurator);
		return entryController;
	}

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}
	
}
