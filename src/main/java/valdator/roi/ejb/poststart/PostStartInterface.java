/*
 * Hook run once with the session controller after startup.
 */
package valdator.roi.ejb.poststart;

import valdator.roi.ejb.common.SessionController;

public interface PostStartInterface {

	public void runPostStart(SessionController sessionController);
	
}
