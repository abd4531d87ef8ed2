/*
 * Declares an action contract keyed by session and action name. Access can be asked for either a
 * global object or a path-like string, while the three invoke variants act only on a global object
 * and return nothing.
 */
package valdator.roi.interfaces.timephasedaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public interface TimePhasedActionInterface
{
  public boolean hasAccess(SessionController sessionController,
      GlobalObjectClientBean globalObject, String actionName) throws Exception;
  
  public boolean hasAccess(SessionController sessionController,
      String pathlike, String actionName) throws Exception;
  
  /**
   * Takes no arguments, so its answer depends only on the implementation's own state.
   */
  public boolean isRunning();

  public void invoke(SessionController sessionController,
      GlobalObjectClientBean globalObject, String actionName) throws Exception;

  public void invokeFast(SessionController sessionController,
      GlobalObjectClientBean globalObject, String actionName) throws Exception;

  public void invokePost(SessionController sessionController,
      GlobalObjectClientBean globalObject, String actionName) throws Exception;

}
