/*
 * Runs one update step by passing the session, deployPath and a fixed XML resource under the EAR's
 * autoupdate folder to the parseDocument method of a new InstallUtil.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_9 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();
        // Nothing is caught here, so any exception from parseDocument reaches the caller of
        // runUpdate.
        iu.parseDocument(sessionController, "/PullDownDummyFolder", deployPath,
                "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_9/UpdatePullDownMenuProjectTimeFolder.xml");
    }
}
