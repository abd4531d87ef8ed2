/*
 * Passes four XML files from the 4.3.6 update folder to InstallUtil.parseDocument in turn. It
 * starts with UpdatePulldownMenuAttach.xml and then handles the address, address book and
 * organisation files. All four calls share the session controller, "/PullDownDummyFolder" and an
 * empty string. An exception from any call ends the method, so later files are left unprocessed.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Updates the pull-down menu definitions of the address module.
 */
public class UpdateApplicationAddressVersion_4_3_6 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		// Unlike the other three names, this file name is written "Pulldown" with a lower-case d,
		// and it is used exactly as written.
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/"
						+ "UpdatePulldownMenuAttach.xml");

		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/"
						+ "UpdatePullDownMenuAddress.xml");
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/"
						+ "UpdatePullDownMenuAddressBook.xml");
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/"
						+ "UpdatePullDownMenuAddressOrganisation.xml");
	}
}
