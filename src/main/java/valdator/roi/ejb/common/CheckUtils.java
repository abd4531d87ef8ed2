package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

/**
 * Checks on relations before an object is deleted.
 */
public class CheckUtils {

    /**
     * True if the object is the main object of the object being deleted.
     */
    public boolean isThisTheMainObject(SessionController sessionController, GlobalObjectClientBeanDefinition def, GlobalObjectClientBean globalObject) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * True if the object is still held by another folder relation, so it stays.
     */
    public boolean checkFolderRelation(SessionController sessionController, GlobalObjectClientBeanDefinition def, GlobalObjectClientBean globalObject, int relationOffset) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
