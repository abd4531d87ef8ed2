/*
 * Runs the version 1.0.5 document service update by passing two XML files from that version's
 * autoupdate folder under deployPath to InstallUtil.parseDocument, one after the other.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationDocumentServiceVersion_1_0_5 implements UpdateApplicationModuleInterface
{	
	
	
	
  /**
   * An exception from the first parseDocument call propagates out of this method, so the
   * BaseDocumentService file is then not processed.
   */
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    	
    InstallUtil iu = new InstallUtil();

    // neue Einstellungen für OpenOffice
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_5/" + "UpdateOOSettings.xml");

    // neue Einstellungen für BaseDocumentService
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_5/" + "UpdateBaseDocumentServiceSettings.xml");
      
  }
}
