/*
 * Client view of a per-user access counter. Like the general counter, it reads the count and the
 * last access date, and it also declares an ACCESSUSER key. Unlike that class, it sets its
 * reference object directly on the bean rather than through a definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Access counter of a content object for one user.
 */
public class AccessCounterUserObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ACCESSCOUNTERUSEROBJECT";
    public static String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
    public static String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
    public static String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";
    public static String LASTACCESSOR_ATTRIBUTE = "LASTACCESSOR";
    /**
     * Declared as a key only; this class has no accessor for the user.
     */
    public static String ACCESSUSER_ATTRIBUTE = "ACCESSUSER";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessCounterUserObjectClientBeanDefinition(sessionController);
    }

    public long getAccessCounter() throws Exception {
        return getAttribute(ACCESSCOUNTER_ATTRIBUTE).getLong();
    }

    public Date getLastAccessDate() throws Exception {
        return getAttribute(LASTACCESSDATE_ATTRIBUTE).getDate();
    }

    public void setReferenceObject(GlobalObjectClientBean referenceObject) throws Exception {
        // Writes through the bean's own setAttribute, wrapping the global object with
        // newAttributeValueObject, instead of going through a definition.
        setAttribute(REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(referenceObject));
    }
}
