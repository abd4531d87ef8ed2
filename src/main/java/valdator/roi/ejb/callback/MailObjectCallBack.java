package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;

public class MailObjectCallBack extends CustomFolderDocumentObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// Every new mail starts with RECENT set to true, whatever the caller passed.
		def.setAttribute("RECENT", new AttributeValueBoolean(true));
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The copy gets INREPLAYTO set to null, so the reference is not carried over from the
		// source.
		def.setAttribute("INREPLAYTO", null);
		super.executeBeforeCopy(sessionController, def, clientBean);
	}

	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		leaveAclToThisObject(sessionController, def, clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}
}
