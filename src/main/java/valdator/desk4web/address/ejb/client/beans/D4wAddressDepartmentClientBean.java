/*
 * Department client bean that inherits all address behaviour and changes only the definition: the
 * shared address definition type, with the department class name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Department: an address inside an organisation.
 */
public class D4wAddressDepartmentClientBean extends D4wAddressClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSDEPARTMENT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
