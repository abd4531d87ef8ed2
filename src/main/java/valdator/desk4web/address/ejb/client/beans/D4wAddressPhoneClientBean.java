/*
 * Read access to phone entries of class D4WADDRESSPHONE: the type and the default flag come
 * straight from their attributes, while getCompleteNumber joins the four number parts in a fixed
 * order. New entries use a generic definition with this class name, and the read-only flag comes
 * from the entry base.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Phone number of an address container: type (e.g. "fax"), the number in parts and a default flag per type.
 */
public class D4wAddressPhoneClientBean extends D4wAddressEntryClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSPHONE";

    public static final String TYPE_ATTRIBUTE = "TYPE";
    public static final String COUNTRYCODE_ATTRIBUTE = "COUNTRYCODE";
    public static final String PREFIX_ATTRIBUTE = "PREFIX";
    public static final String NUMBER_ATTRIBUTE = "NUMBER";
    public static final String DIRECTACCESS_ATTRIBUTE = "DIRECTACCESS";
    public static final String DEFAULTNUMBER_ATTRIBUTE = "DEFAULTNUMBER";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getType() throws Exception {
        return getAttribute(TYPE_ATTRIBUTE).getString();
    }

    public boolean getDefaultNumber() throws Exception {
        return getAttribute(DEFAULTNUMBER_ATTRIBUTE).getBoolean();
    }

    /**
     * Country code, prefix, number and direct access joined without separators, as the fax search
     * builds it; missing parts are left out.
     */
    public String getCompleteNumber() throws Exception {
        StringBuffer sb = new StringBuffer();
        // The order is country code, prefix, number, direct access. For example, "1", "22", "333"
        // and "4" give "1223334", and without the prefix they give "13334".
        String[] parts = { COUNTRYCODE_ATTRIBUTE, PREFIX_ATTRIBUTE, NUMBER_ATTRIBUTE, DIRECTACCESS_ATTRIBUTE };
        for (int i = 0; i < parts.length; i++) {
            AttributeValue part = getAttribute(parts[i]);
            // Unlike the single getters, this skips a missing attribute or a null string, so an
            // entry with no parts yields "" rather than null.
            if (part != null && part.getString() != null) {
                sb.append(part.getString());
            }
        }
        return sb.toString();
    }
}
