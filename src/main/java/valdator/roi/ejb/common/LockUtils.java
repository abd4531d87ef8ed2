package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

/**
 * Lock checks on objects (LOCKSTATE, LOCKEDFORSESSION).
 */
public class LockUtils {

    /**
     * Throws if the object is locked by someone else.
     */
    public void checkLock(SessionController sessionController, GlobalObjectClientBean globalObject, GlobalObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
