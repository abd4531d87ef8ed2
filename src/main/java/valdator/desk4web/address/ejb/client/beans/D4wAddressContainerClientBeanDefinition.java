/*
 * Definition for creating address containers, preset with the container class name. setId stores a
 * chosen id as the object's ID attribute before creation.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for address containers (D4WADDRESSCONTAINER).
 */
public class D4wAddressContainerClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public D4wAddressContainerClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressContainerClientBean.CLASS_NAME);
    }

    /**
     * Presets the id of the object to create, e.g. one taken from sessionController.getSequenceId().
     */
    public void setId(Long id) throws Exception {
        // The id is stored under the generic ID attribute of SuperObjectClientBean, wrapped with
        // newAttributeValueObject.
        setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, AttributeValue.newAttributeValueObject(id));
    }
}
