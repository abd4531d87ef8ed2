/*
 * Mail hooks: new mails are flagged recent, copies lose their in-reply-to value, and updates pass
 * the ACL to this object before the superclass update runs. After a copy, the copy's bodies are
 * relinked so that inline references point to the copy's own attachments.
 */
package valdator.roi.ejb.callback;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.EmlParser;

public class MailObjectCallBack extends CustomFolderDocumentObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		def.setAttribute("RECENT", new AttributeValueBoolean(true));
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Cleared before the superclass copy, so the copy starts without the source's reply
		// reference.
		def.setAttribute("INREPLAYTO", null);
		super.executeBeforeCopy(sessionController, def, clientBean);
	}

	/**
	 * The copy's bodies name its own attachments where the source's named the source's (cid:id),
	 * pairing the attachments in their order.
	 */
	public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean sourceCopy, SuperObjectClientBean createCopy) throws Exception {
		// The superclass copy runs first, so the copy's attachments and bodies exist before they
		// are read.
		super.executeAfterCopy(sessionController, def, sourceCopy, createCopy);
		GlobalObjectClientBean[] attachments = ((MailObjectClientBean) sourceCopy).getMailAttachments();
		GlobalObjectClientBean[] copies = ((MailObjectClientBean) createCopy).getMailAttachments();
		GlobalObjectClientBean[] bodies = ((MailObjectClientBean) createCopy).getMailBodies();
		// If any of the three arrays is null, no body is relinked.
		if (attachments != null && copies != null && bodies != null) {
			Hashtable ids = new Hashtable();
			// Attachments are paired by index up to the shorter array; with 3 source and 2 copied
			// attachments only the first two are paired.
			for (int i = 0; i < attachments.length && i < copies.length; i++) {
				// Key and value both end in a double quote, so id 12 becomes 12" and is not
				// contained in 123".
				ids.put(attachments[i].getId() + "\"", copies[i].getId() + "\"");
			}
			EmlParser.linkInlineParts(ids, new Vector(Arrays.asList(bodies)));
		}
	}

	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The ACL is handed to this object before the superclass update runs.
		leaveAclToThisObject(sessionController, def, clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}
}
