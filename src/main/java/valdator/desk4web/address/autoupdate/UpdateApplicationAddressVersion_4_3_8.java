/*
 * Makes a single InstallUtil.parseDocument call with the session controller,
 * "/PullDownDummyFolder", an empty string and UpdatePullDownMenuAddressMailingList.xml from the
 * 4.3.8 update folder under deployPath. Any exception from that call propagates out of runUpdate.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Updates the pull-down menu definition for address mailing lists.
 */
public class UpdateApplicationAddressVersion_4_3_8 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_8/"
						+ "UpdatePullDownMenuAddressMailingList.xml");
	}
}
