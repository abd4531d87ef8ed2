/*
 * Contract of one application update step. It receives the session and the deploy path, and may
 * throw to report a failure.
 */
package valdator.roi.autoupdate.common;

import valdator.roi.ejb.common.SessionController;

/**
 * An application update step, run by AutoUpdateApplicationService.
 */
public interface UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception;
}
