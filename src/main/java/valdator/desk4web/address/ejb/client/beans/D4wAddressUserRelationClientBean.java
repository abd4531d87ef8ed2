/*
 * Client bean for the person-to-directory-user relation. getNewDefinition delegates to
 * D4wAddressUserRelationClientBeanDefinition, which reads CLASS_NAME from this class, so both
 * classes share one class name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a person to its directory user.
 */
public class D4wAddressUserRelationClientBean extends RelationObjectClientBean implements Serializable {

    /**
     * Read by the definition class's constructor, so changing it renames the class for both.
     */
    public static String CLASS_NAME = "D4WADDRESSUSERRELATION";

    /**
     * Returns a new definition on each call, tied to the caller's session controller.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressUserRelationClientBeanDefinition(sessionController);
    }
}
