/*
 * Feeds four XML files from the 4.3.5 update folder under deployPath to InstallUtil.parseDocument,
 * one call per file, in the order address, address book, mailing list, organisation. Each call
 * uses the same session controller, the folder path "/PullDownDummyFolder" and an empty string;
 * only the file name changes. Nothing is caught, so an exception from one call stops the later
 * files from being processed.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Imports the pull-down menu definitions for addresses, address books,
 * mailing lists and organisations.
 */
public class UpdateApplicationAddressVersion_4_3_5 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		// For deployPath "/srv" this resolves to
		// "/srv/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/UpdatePullDownMenuAddress.xml".
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/"
						+ "UpdatePullDownMenuAddress.xml");
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/"
						+ "UpdatePullDownMenuAddressBook.xml");
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/"
						+ "UpdatePullDownMenuAddressMailingList.xml");
		iu.parseDocument(
				sessionController,
				"/PullDownDummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/"
						+ "UpdatePullDownMenuAddressOrganisation.xml");
	}
}
