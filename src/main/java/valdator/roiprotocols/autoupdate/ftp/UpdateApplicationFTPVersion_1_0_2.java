/*
 * Applies the FTP module's 1.0.2 settings by passing one XML document from the deployed roi.ear
 * autoupdate tree to InstallUtil.parseDocument.
 */
package valdator.roiprotocols.autoupdate.ftp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFTPVersion_1_0_2 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The full XML path is built here from deployPath and the third argument is left empty; the
    // SMB updates instead pass deployPath as the third argument.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/" + "autoupdate/" + "xml/" + "roiprotocols_ftp/" + "application_version_1_0_2/" + "UpdateFtpSettings.xml");
  }
}
