/*
 * Plain relation definition preset with D4wAddressPersonRelationClientBean.CLASS_NAME. The person
 * relation bean's getNewDefinition returns it, and callers pass only the session controller.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the relation from an address container to its person (D4WADDRESSPERSONRELATION).
 */
public class D4wAddressPersonRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public D4wAddressPersonRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressPersonRelationClientBean.CLASS_NAME);
    }
}
