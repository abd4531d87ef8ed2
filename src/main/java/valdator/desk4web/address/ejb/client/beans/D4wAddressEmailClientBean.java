/*
 * Read access to e-mail entries of class D4WADDRESSEMAIL: the getters return the address, its type
 * and the default flag by attribute name. New entries are created through a generic definition
 * with this class name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * E-mail address of an address container; the type (e.g. "mail") and a default flag per type.
 */
public class D4wAddressEmailClientBean extends D4wAddressEntryClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSEMAIL";

    /**
     * Names used with getAttribute; TYPE holds values such as "mail", which AddressUtils passes as
     * MAIL_TYPE.
     */
    public static final String MAILADDRESS_ATTRIBUTE = "MAILADDRESS";
    public static final String TYPE_ATTRIBUTE = "TYPE";
    public static final String DEFAULTMAILADDRESS_ATTRIBUTE = "DEFAULTMAILADDRESS";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getMailAddress() throws Exception {
        return getAttribute(MAILADDRESS_ATTRIBUTE).getString();
    }

    public String getType() throws Exception {
        return getAttribute(TYPE_ATTRIBUTE).getString();
    }

    public boolean getDefaultMailAddress() throws Exception {
        return getAttribute(DEFAULTMAILADDRESS_ATTRIBUTE).getBoolean();
    }
}
