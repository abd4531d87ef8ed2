/*
 * Maps a mail object to a list entry whose name, date (the sent date) and string id are copied
 * from the mail.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.list.entrybeans.MailObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class MailObjectEntryController implements ListEntryControllerInterface {
		
		public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
			
			
			// Another type throws ClassCastException here, and nothing catches it, so it reaches
			// the caller.
			MailObjectClientBean mailObject = (MailObjectClientBean)object;
			MailObjectEntryBean entryBean = new MailObjectEntryBean(object);
			
			entryBean.setName(mailObject.getName());
			entryBean.setDate(mailObject.getSentDate());
			entryBean.setId(""+mailObject.getId());
					
			return entryBean;
		}


	}
