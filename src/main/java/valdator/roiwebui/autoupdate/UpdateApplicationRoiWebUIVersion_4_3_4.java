/*
 * Runs the 4.3.4 web UI update by parsing two XML documents from the
 * roiwebuimodule_application_version_4_3_4 folder, the mail sensitivity option list and then the
 * mail priority option list.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_4
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_4/"
				+ "CreateMailSensitivityOptionList.xml");
		// Runs only if the sensitivity list document was parsed without an exception.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_4/"
				+ "CreateMailPriorityOptionList.xml");
	}
}
