/*
 * Builds a list entry for a note, using the note's last-modified date as the entry date and its id
 * as a string; no name is set here.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roiwebui.list.entrybeans.NoteObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class NoteObjectEntryController implements ListEntryControllerInterface {
	
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		
		// Another type throws ClassCastException, which is not caught in this method.
		NoteObjectClientBean note = (NoteObjectClientBean)object;
		NoteObjectEntryBean entryBean = new NoteObjectEntryBean(object);
		
		entryBean.setDate(note.getLastModifyDate());
		entryBean.setId(""+note.getId());
		return entryBean;
	}
	
	
}
