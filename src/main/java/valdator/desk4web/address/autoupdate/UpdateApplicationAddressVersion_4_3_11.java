/*
 * Hands CreateAddressNoteAttachmentsParameterAccessIdentifier.xml from the 4.3.11 update folder
 * under deployPath to InstallUtil.parseDocument, together with the session controller,
 * "/dummyFolder" and an empty string. Any exception from that call propagates to the caller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_11 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_11/"
						+ "CreateAddressNoteAttachmentsParameterAccessIdentifier.xml");
	}
}
