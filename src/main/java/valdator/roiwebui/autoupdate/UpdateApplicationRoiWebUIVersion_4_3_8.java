/*
 * Removes the "world" group's entries from the ACL named ACL_PAI_EADesignerAdministration_ when no
 * EADesigner module is found. It first asks the session controller for objects of the
 * version-object class whose MODUL attribute is EADesigner. Only when that finds nothing does it
 * load the ACL, fetch the entries it holds for the world group and remove each one. When the
 * module is found, nothing is changed.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_8
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		// Stays false unless the lookup returns at least one object.
		boolean isEADesignerInstalled = false;

		SuperObjectClientBean[] versionObjectItems = lSessionController.getSuperObjectByAttribute(lSessionController, "MODUL",
				"EADesigner", true, lSessionController.getClassObject(VersionObjectClientBean.CLASS_NAME));
		// A null result is treated like an empty array, so both count as the module not being
		// installed.
		if (versionObjectItems != null) {
			isEADesignerInstalled = versionObjectItems.length > 0;
		}

		if (!isEADesignerInstalled) {
			// The ACL and the world group are looked up by name on every run, and this file does
			// not check the ACL for null.
			AccessControlListObjectClientBean aclObject = lSessionController.getAclByName("ACL_PAI_EADesignerAdministration_");

			// Entries are fetched for one group only, so entries for other groups stay in the ACL,
			// and a null array skips the loop.
			AccessControlEntryObjectClientBean[] aces = aclObject.getAccessControlEntries(lSessionController.getGroupByName("world"));
			if (aces != null) {
				int len = aces.length;
				// Each entry of the fetched array is removed in turn, and len is read once before
				// the loop.
				for (int i = 0; i < len; i++) {
					aclObject.removeAccessControlEntryObject(aces[i]);
				}
			}
		}
	}
}
