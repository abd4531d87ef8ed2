/*
 * Person definition built on the file-object definition rather than the address definition used
 * for organisations, and preset with D4wAddressPersonClientBean.CLASS_NAME.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for persons (D4WADDRESSPERSON).
 */
public class D4wAddressPersonClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public D4wAddressPersonClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressPersonClientBean.CLASS_NAME);
    }
}
