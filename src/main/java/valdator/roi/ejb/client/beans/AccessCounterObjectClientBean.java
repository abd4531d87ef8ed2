/*
 * Read-only client view of an access counter. It reports how often and when a content object was
 * last accessed, reading the attributes named by its key constants. getNewDefinition supplies the
 * definition used to change those values.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Access counter of a content object.
 */
public class AccessCounterObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ACCESSCOUNTEROBJECT";
    /**
     * Only the key names exist for REFERENCEOBJECT and LASTACCESSOR; this class has no getters for
     * them.
     */
    public static String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
    public static String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
    public static String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";
    public static String LASTACCESSOR_ATTRIBUTE = "LASTACCESSOR";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessCounterObjectClientBeanDefinition(sessionController);
    }

    public long getAccessCounter() throws Exception {
        // getLong reads the count as a long, the same type the definition's setAccessCounter
        // writes.
        return getAttribute(ACCESSCOUNTER_ATTRIBUTE).getLong();
    }

    public Date getLastAccessDate() throws Exception {
        return getAttribute(LASTACCESSDATE_ATTRIBUTE).getDate();
    }
}
