/*
 * Declares checks of a session's credentials and queries, per module info string, of the available
 * amount and the active sessions.
 */
package valdator.roi.ejb.common;

public interface SessionInfoCheckInterface
{

    public abstract void checkSessionInfo(SessionController sessionController, CredentialObject credentials)
        throws Exception;

    public abstract int getAvailableAmountFromModulInfo(SessionController sessionController, String modulInfo)
        throws Exception;

    public abstract int getActiveSessionInfos(SessionController sessionController, String modulInfo)
        throws Exception;
}
