/*
 * Stamps each new internal object with the logged-in user as creator and the current time as
 * create date, before the superclass creation hook runs.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InternalObjectCallBack extends SuperObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// Erzeuger=Login Benutzer
		InternalObjectClientBeanDefinition intDef = (InternalObjectClientBeanDefinition) def;
		intDef.setCreator(sessionController.getLoginUser());
		intDef.setCreateDate(new Date());
		super.executeBeforeCreate(sessionController, def);
	}
}
