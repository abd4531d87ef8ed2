/*
 * Applies the SMB module's 1.1.3 change by parsing one XML document with InstallUtil. deployPath
 * is passed as the third argument, and the document path is given relative to it rather than built
 * as a full path.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_1_3 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // update pulldown menu for unclosed smb objects
    iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_3/UpdatePullDownMenuUnclosedSmbObjects.xml");
  }
}
