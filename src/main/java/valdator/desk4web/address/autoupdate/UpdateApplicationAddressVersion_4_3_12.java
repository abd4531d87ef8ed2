/*
 * Passes SampleAttributeExporter.xml from the 4.3.12 update folder to InstallUtil.parseDocument,
 * along with the session controller, "/dummyFolder" and an empty string. For deployPath "/srv" the
 * file is
 * "/srv/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_12/SampleAttributeExporter.xml".
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_12 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_12/"
						+ "SampleAttributeExporter.xml");
	}
}
