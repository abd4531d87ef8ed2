/*
 * Wraps an ObjectInfoBean in a path entry built from its global object, copying the id and name
 * and the object's folder flag, and keeping the info bean itself on the entry.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.list.entrybeans.ObjectInfoPathEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class ObjectInfoPathEntryController implements ListEntryControllerInterface {
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		
		ObjectInfoBean objectInfo = (ObjectInfoBean)object;
		// Used both to build the entry and for the folder flag, so it must not be null when
		// getIsFolder is called.
		GlobalObjectClientBean gocb = objectInfo.getGlobalObject(); 
		ObjectInfoPathEntryBean entryBean = new ObjectInfoPathEntryBean(gocb);
		
		entryBean.setObjectInfo(objectInfo);
		entryBean.setId(objectInfo.getId());
		entryBean.setName(objectInfo.getName());
		entryBean.setIsFolder(gocb.getIsFolder());
		
				
		return entryBean;
	}


}
