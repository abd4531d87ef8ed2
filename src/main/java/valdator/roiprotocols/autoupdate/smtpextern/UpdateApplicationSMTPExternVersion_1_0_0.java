/*
 * Applies the external SMTP module's 1.0.0 settings by parsing one XML document from the deployed
 * roi.ear autoupdate tree with InstallUtil.
 */
package valdator.roiprotocols.autoupdate.smtpextern;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPExternVersion_1_0_0 implements UpdateApplicationModuleInterface
{
  @Override
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // As in the FTP update, the full XML path is built here from deployPath, and the third
    // argument is left empty.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/" + "autoupdate/" + "xml/" + "roiprotocols_smtpextern/" + "application_version_1_0_0/" + "CreateSmtpExternSettings.xml");
  }
}
