/*
 * Runs the 4.2.9 web UI update by parsing two XML documents from the
 * roiwebuimodule_application_version_4_2_9 folder in order, first the attach menu file and then
 * the parameter access identifier file.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_2_9
		implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {
		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_9/"
				+ "UpdatePulldownMenuAttach.xml");

		// A file with this name is also parsed from the 4.3.0, 4.3.2, 4.3.3 and 4.3.5 folders, and
		// each version reads its own copy.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_9/"
				+ "CreateParameterAccessIdentifier.xml");
	}
}
