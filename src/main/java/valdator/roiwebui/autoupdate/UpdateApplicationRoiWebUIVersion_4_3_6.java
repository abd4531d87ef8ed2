/*
 * Runs the 4.3.6 web UI update by parsing the client control panel portal menu document from the
 * roiwebuimodule_application_version_4_3_6 folder through InstallUtil.parseDocument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_6
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_6/"
				+ "UpdatePortalMenuClientControlPanel.xml");
	}
}
