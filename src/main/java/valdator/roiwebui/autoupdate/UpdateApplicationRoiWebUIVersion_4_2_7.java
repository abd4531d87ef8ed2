/*
 * Applies the 4.2.7 web UI update by passing eight XML documents, one after another, to a single
 * InstallUtil through parseDocument. Each call passes the session controller, the fixed string
 * "/DummyFolder", the install path as received, and a document path under
 * /roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_7/. Nothing is caught, so an
 * exception from any call ends runUpdate and the documents listed after it are not parsed.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_2_7
		implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController lSessionController, String lInstallPath) throws Exception {
		// One InstallUtil is created per run and used by all eight calls below.
		InstallUtil installUtil = new InstallUtil();

		// Each document path joins the same two literals with a file name, and only the file name
		// differs between calls, so another document is added by copying a call and changing that
		// name.
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuDefault.xml");

		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuEventAssistance.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuFiles.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuMail.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuMailDrafts.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuMyFiles.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuRootFolder.xml");
		
		installUtil.parseDocument(lSessionController, "/DummyFolder", lInstallPath, "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_2_7/"
				+ "UpdatePullDownMenuSearch.xml");
	}
}
