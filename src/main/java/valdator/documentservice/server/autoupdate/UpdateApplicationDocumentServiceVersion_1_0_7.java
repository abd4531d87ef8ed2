/*
 * Runs the version 1.0.7 document service update by passing one XML settings file under deployPath
 * to InstallUtil.parseDocument, with a fixed folder argument and an empty string.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationDocumentServiceVersion_1_0_7 implements UpdateApplicationModuleInterface
{	
	
	
	
  /**
   * deployPath is joined directly before a leading slash, so "/srv" gives
   * "/srv/roi.ear/autoupdate/xml/documentservice_application_version_1_0_7/UpdateBaseDocumentServiceSettings.xml".
   */
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    	
    InstallUtil iu = new InstallUtil();

    // neue Einstellungen für BaseDocumentService
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_7/" + "UpdateBaseDocumentServiceSettings.xml");
      
  }
}
