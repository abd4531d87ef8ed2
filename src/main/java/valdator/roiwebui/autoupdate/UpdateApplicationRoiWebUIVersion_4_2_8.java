/*
 * Runs the 4.2.8 web UI update by passing two XML documents from the
 * roiwebuimodule_application_version_4_2_8 folder to InstallUtil.parseDocument with the given
 * install path, the session-info menu file first and then the trash-can one.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_2_8
		implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {
		InstallUtil installUtil = new InstallUtil();

		// An exception here leaves runUpdate, so the trash-can document is then not parsed.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_8/"
				+ "UpdatePullDownMenuSessionInfo.xml");

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_8/"
				+ "UpdatePullDownMenuTrashCan.xml");
	}
}
