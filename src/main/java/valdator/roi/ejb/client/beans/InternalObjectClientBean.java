/*
 * Client bean for internal objects that carries only a creator and a creation date on top of the
 * base bean. Values are stored as AttributeValues, and getNewDefinition returns the matching
 * definition class with the same class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class InternalObjectClientBean extends SuperObjectClientBean implements Serializable {

    public static String CLASS_NAME = "INTERNALOBJECT";
    public static String CREATOR_ATTRIBUTE = "CREATOR";
    public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new InternalObjectClientBeanDefinition(sessionController);
    }

    public void setCreator(DirectoryUserObjectClientBean go) throws Exception {
        setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(go));
    }

    public void setCreateDate(Date date) throws Exception {
        setAttribute(CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    /**
     * The stored value is turned back into a user bean through the session controller. Calls
     * getAttribute(...) directly, with nothing in between.
     */
    public DirectoryUserObjectClientBean getCreator() throws Exception {
        return (DirectoryUserObjectClientBean) getAttribute(CREATOR_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    /**
     * Reads the creation date by calling getDate on the stored AttributeValue.
     */
    public Date getCreateDate() throws Exception {
        return getAttribute(CREATEDATE_ATTRIBUTE).getDate();
    }
}
