/*
 * Creation definition that fixes the relation class name to
 * D4wAddressUserRelationClientBean.CLASS_NAME, so callers supply only the session controller.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the relation from a person to its directory user (D4WADDRESSUSERRELATION).
 */
public class D4wAddressUserRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    /**
     * Passes the session controller through and binds the class name; any exception from the base
     * constructor propagates.
     */
    public D4wAddressUserRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressUserRelationClientBean.CLASS_NAME);
    }
}
