/*
 * Runs the 4.3.0 web UI update by parsing two XML documents from the
 * roiwebuimodule_application_version_4_3_0 folder, the parameter access identifier file and then
 * the menu file, with the install path passed through unchanged.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_0
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_0/"
				+ "CreateParameterAccessIdentifier.xml");


		// Reached only if the first document was parsed without an exception.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_0/"
				+ "UpdatePullDownMenuMetaDbPropety.xml");
	}
}
