/*
 * Applies the SMB module's 1.1.2 changes by parsing two XML documents in sequence with a single
 * InstallUtil instance. deployPath is passed as the third argument, and each document path is
 * given relative to it.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_1_2 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    // Both documents go through the same InstallUtil, and the access-control document is parsed
    // before the root-share update.
    InstallUtil iu = new InstallUtil();
    // update main folder and assign access control
    iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_2/CreateACLForRootShare.xml");
    // update root share
    iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_2/UpdateRootShare.xml");
  }
}
