/*
 * Link entry of class D4WADDRESSLINK that exposes only its default flag, read as a boolean from
 * the DEFAULTLINK attribute. As an entry it also has the read-only flag, and new links use a
 * generic definition with this class name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Link (web address) of an address container, with a default flag.
 */
public class D4wAddressLinkClientBean extends D4wAddressEntryClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSLINK";

    public static final String DEFAULTLINK_ATTRIBUTE = "DEFAULTLINK";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public boolean getDefaultLink() throws Exception {
        return getAttribute(DEFAULTLINK_ATTRIBUTE).getBoolean();
    }
}
