/*
 * Hands two XML files from the 4.3.9 update folder to InstallUtil.parseDocument, first
 * CreateParameterAccessIdentifier.xml and then RegisterMailSearchClasses.xml. Both calls use the
 * session controller, "/dummyFolder" and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_9 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_9/"
						+ "CreateParameterAccessIdentifier.xml");
		// This call runs only if the first call returned normally, because an exception there
		// leaves the method before this line.
		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_9/"
						+ "RegisterMailSearchClasses.xml");
	}
}
