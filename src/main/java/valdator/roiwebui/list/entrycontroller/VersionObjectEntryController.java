/*
 * Maps a version object to a list entry with its id as a string, module and create date; the
 * application version fills both the version and applicationVersion fields.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roiwebui.list.entrybeans.VersionObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class VersionObjectEntryController implements ListEntryControllerInterface {
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		
		VersionObjectClientBean vo = (VersionObjectClientBean)object;
		VersionObjectEntryBean entryBean = new VersionObjectEntryBean(object);
		// A null id throws a NullPointerException here, and nothing in this method catches it.
		entryBean.setId(vo.getId().toString());
		entryBean.setModul(vo.getModul());
		entryBean.setVersion(vo.getApplicationVersion());
		entryBean.setApplicationVersion(vo.getApplicationVersion());
		entryBean.setCreateDate(vo.getCreateDate());
		return entryBean;
	}


}
