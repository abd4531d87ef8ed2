/*
 * Runs the 4.3.5 web UI update by parsing two documents from the
 * roiwebuimodule_application_version_4_3_5 folder, and the two calls pass their paths differently.
 * The first call passes lInstallPath as its own argument. The second call passes "" and puts
 * lInstallPath in front of the document path. With "/opt/roi" that path becomes
 * "/opt/roi/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_5/CreateParameterAccessIdentifier.xml".
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_5
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_5/"
				+ "UpdatePortalMenuControlPanel.xml");

		// full document path with an empty install path
		installUtil.parseDocument(lSessionController, "/DummyFolder", "", lInstallPath+"/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_5/"
				+ "CreateParameterAccessIdentifier.xml");
	}
}
