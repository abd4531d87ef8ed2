/*
 * Runs the 4.3.7 web UI update by parsing three documents from the
 * roiwebuimodule_application_version_4_3_7 folder in order. The portal menu document gets
 * lInstallPath as a separate argument. The version object menu and the file structure documents
 * get an empty install path argument, with lInstallPath concatenated onto the start of their
 * document paths instead.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_7
		implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {

		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_7/"
				+ "PortalMenuAdministration.xml");
		
		// full document path with an empty install path
		installUtil.parseDocument(lSessionController, "/DummyFolder", "", lInstallPath+"/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_7/"
				+ "PullDownMenuVersionObject.xml");
		// Same argument pattern as the call above. If lInstallPath ends in "/", the concatenation
		// produces "//" before "roi.ear".
		installUtil.parseDocument(lSessionController, "/DummyFolder", "", lInstallPath+"/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_3_7/"
				+ "RoiWebuiFileStructure.xml");
	}
}
