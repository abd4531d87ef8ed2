/*
 * Decides whether a change to a global object may go ahead, given its lock attributes, and reports
 * a refusal through ExceptionUtils.handleException with the LockException name. checkLock reads
 * LOCKSTATE and LOCKEDFORSESSION from the object, and the session id, admin flag and login user
 * from the SessionController. isSystemUser compares that user's name with the system user from
 * RoiProperties.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

/**
 * Lock checks on objects (LOCKSTATE, LOCKEDFORSESSION).
 */
public class LockUtils {

    /**
     * Throws if the object is locked by someone else. A hard lock (1) keeps everyone from
     * changing or deleting the object, but anyone may change its lock state; a session lock (4)
     * lets only the locking session change, delete or unlock the object (an administrator or the
     * system user may unlock it too). A definition that sets LOCKSTATE counts as a lock change.
     */
    public void checkLock(SessionController sessionController, GlobalObjectClientBean globalObject, SuperObjectClientBeanDefinition def) throws Exception {
        // Without an object there is no lock to honour, so the call passes.
        if (globalObject == null) {
            return;
        }
        AttributeValue lockState = globalObject.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
        // A missing LOCKSTATE attribute is treated like an unlocked object.
        if (lockState == null || lockState.getLong() == GlobalObjectClientBean.LOCKSTATE_NOLOCK) {
            return;
        }
        // A null definition counts as a plain change or delete, never as a lock change.
        boolean lockChange = def != null && def.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE) != null;
        if (lockState.getLong() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION) {
            AttributeValue lockedFor = globalObject.getAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE);
            Long sessionId = sessionController.getSessionId();
            // Both ids must be present, so a session without an id never matches a session lock.
            if (lockedFor != null && sessionId != null && lockedFor.getLong() == sessionId.longValue()) {
                return;
            }
            if (lockChange && (sessionController.isAdminEnabled() || isSystemUser(sessionController))) {
                return;
            }
        } else if (lockChange) {
            // Any lock state other than the session lock lets only a lock change through.
            return;
        }
        ExceptionUtils.handleException("Object " + globalObject.getId() + " is locked", "valdator.roi.remote.exception.LockException");
    }

    private boolean isSystemUser(SessionController sessionController) throws Exception {
        // The name comparison ignores case; a session with no login user is never the system user.
        return sessionController.getLoginUser() != null
                && sessionController.getLoginUser().getName().equalsIgnoreCase(new RoiProperties().getRoiSystemUser());
    }
}
