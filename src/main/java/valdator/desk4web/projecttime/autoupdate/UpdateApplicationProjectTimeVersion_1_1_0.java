/*
 * Runs one update step by handing the session, deployPath and a fixed XML resource to the
 * parseDocument method of a new InstallUtil.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_1_0 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();
        // The folder and XML path are fixed literals, and any exception from parsing goes straight
        // to the caller.
        iu.parseDocument(sessionController, "/PullDownDummyFolder", deployPath,
                "/roi.ear/autoupdate/xml/projecttimemodule_version_1_1_0/UpdatePulldownMenuAttach.xml");
    }
}
