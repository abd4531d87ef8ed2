/*
 * Declares the single callback a post-login task class implements: it receives the session
 * controller and the current request, and may throw any Exception to its caller.
 */
package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.common.SessionController;

import javax.servlet.http.HttpServletRequest;

/**
 * A task run after each successful login (configured in the PostLoginTaskController XML).
 */
public interface PostLoginTask {

    public void runTask(SessionController sessionController, HttpServletRequest request) throws Exception;
}
