/*
 * Update step called by the auto-update service through runUpdate: InstallUtil.parseDocument
 * processes CreateACLForParseXML.xml and then CreateContentTask.xml from the 4.6.8 folder below
 * deployPath; if the first throws, the second is never parsed and the service aborts its
 * transaction.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_6_8 implements UpdateApplicationModuleInterface
{
	
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", deployPath,
				"/roi.ear/autoupdate/xml/royimodule_application_version_4_6_8/CreateACLForParseXML.xml");
		iu.parseDocument(sessionController, "/DummyFolder", deployPath,
				"/roi.ear/autoupdate/xml/royimodule_application_version_4_6_8/CreateContentTask.xml");
	}
}
