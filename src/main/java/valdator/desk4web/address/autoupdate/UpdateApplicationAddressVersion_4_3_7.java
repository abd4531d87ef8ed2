/*
 * Passes CreateWebMapSettings.xml from the 4.3.7 update folder to InstallUtil.parseDocument, with
 * the session controller, "/PullDownDummyFolder" and an empty string. For deployPath "/srv" the
 * path is
 * "/srv/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_7/CreateWebMapSettings.xml".
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_7 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_7/"
						+ "CreateWebMapSettings.xml");
	}
}
