/*
 * Turns a PathInfoBean into a storage-area entry built on the path's global object, keeping the
 * path info itself and its chain id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.entrybeans.StorageAreaEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class StorageAreaEntryController implements ListEntryControllerInterface {
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		
		// Another type throws ClassCastException here, and this method does not catch it.
		PathInfoBean pathInfo = (PathInfoBean)object;
		StorageAreaEntryBean entryBean = new StorageAreaEntryBean(pathInfo.getGlobalObject());
		entryBean.setPathInfoBean(pathInfo);
		entryBean.setChainId(pathInfo.getChainId());
				
		return entryBean;
	}


}
