/*
 * Address definition preset with D4wAddressOrganisationClientBean.CLASS_NAME, so organisations are
 * created through the same definition type as departments.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for organisations (D4WADDRESSORGANISATION).
 */
public class D4wAddressOrganisationClientBeanDefinition extends D4wAddressClientBeanDefinition implements Serializable {

    public D4wAddressOrganisationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressOrganisationClientBean.CLASS_NAME);
    }
}
