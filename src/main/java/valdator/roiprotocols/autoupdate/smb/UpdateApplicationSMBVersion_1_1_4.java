/*
 * Applies the SMB module's 1.1.4 change by parsing one XML document with InstallUtil. As in the
 * other SMB updates, deployPath is the third argument and the document path is relative to it.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_1_4 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        // create sample share
        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
                "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_4/CreateSampleShare.xml");

    }
}
