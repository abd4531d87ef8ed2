/*
 * Implements DesignedAttributesTabInterface with a no-argument constructor and a tab-bean lookup
 * that returns null for every session, global object and edit mask name passed in.
 */
package valdator.roiwebui.editmasks.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabInterface;

import java.util.ArrayList;

public class DesignedAttributesTabHelper implements
		DesignedAttributesTabInterface {

	public DesignedAttributesTabHelper() {
	}

	public ArrayList getEATabBeans(SessionController sessionController,
			GlobalObjectClientBean globalObject, String editMaskName)
			throws Exception {
		return null;
	}
}
