/*
 * Update step called through runUpdate that calls InstallUtil.createDBObject for
 * DOCUMENTTEXTRELATIONOBJECT and then DOCUMENTTEXTOBJECT. Each call gets an empty second argument
 * and a full path built from deployPath, unlike the parseDocument steps, which pass deployPath and
 * a relative path separately.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_1 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.createDBObject(sessionController, "DOCUMENTTEXTRELATIONOBJECT", "", new StringBuffer().append(deployPath).append("/roi.ear/autoupdate/xml/").append(
				"royimodule_application_version_4_7_1/").append("DocumentTextRelationObject.xml").toString());
		iu.createDBObject(sessionController, "DOCUMENTTEXTOBJECT", "", new StringBuffer().append(deployPath).append("/roi.ear/autoupdate/xml/").append(
				"royimodule_application_version_4_7_1/").append("DocumentTextObject.xml").toString());
	}
}
