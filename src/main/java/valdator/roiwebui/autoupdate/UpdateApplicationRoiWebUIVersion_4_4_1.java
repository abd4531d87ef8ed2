/*
 * Runs the 4.4.1 web UI update by parsing two pull-down menu documents from the
 * roiwebuimodule_application_version_4_4_1 folder, the group paste entry and then the role paste
 * entry.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_4_1
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_4_1/"
				+ "UpdatePulldownMenuGroupPasteEntry.xml");
		// Reached only if the group paste document was parsed without an exception.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_4_1/"
				+ "UpdatePulldownMenuRolePasteEntry.xml");
	}
	

}
