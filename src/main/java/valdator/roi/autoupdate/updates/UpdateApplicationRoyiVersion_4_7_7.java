/*
 * Update step called through runUpdate that hands UnregisterAllowedMailAttachmentObjects.xml from
 * the 4.7.7 folder below deployPath to InstallUtil.parseDocument; any exception aborts the
 * service's transaction.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_7 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", deployPath,
				"/roi.ear/autoupdate/xml/royimodule_application_version_4_7_7/UnregisterAllowedMailAttachmentObjects.xml");
	}
}
