/*
 * Read access to postal address objects of class D4WADDRESSDATA. Each getter fetches one named
 * attribute and returns its string form, and getNewDefinition supplies a generic definition for
 * creating new ones. As an address entry it also carries the read-only flag of its base.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Postal address data of an address container.
 */
public class D4wAddressDataClientBean extends D4wAddressEntryClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSDATA";

    /**
     * Attribute names read by the getters below, one per getter.
     */
    public static final String STREET1_ATTRIBUTE = "STREET1";
    public static final String HOUSENUMBER1_ATTRIBUTE = "HOUSENUMBER1";
    public static final String POSTBOX_ATTRIBUTE = "POSTBOX";
    public static final String ZIP_ATTRIBUTE = "ZIP";
    public static final String CITY_ATTRIBUTE = "CITY";
    public static final String STATE_ATTRIBUTE = "STATE";
    public static final String COUNTRY_ATTRIBUTE = "COUNTRY";

    /**
     * Creation goes through the generic global-object definition with this class name, not through
     * a dedicated subclass.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Every getter works the same way: it looks up the attribute by its constant and returns
     * getString of the value, and nothing is cached in this bean.
     */
    public String getStreet1() throws Exception {
        return getAttribute(STREET1_ATTRIBUTE).getString();
    }

    public String getHouseNumber1() throws Exception {
        return getAttribute(HOUSENUMBER1_ATTRIBUTE).getString();
    }

    public String getPostBox() throws Exception {
        return getAttribute(POSTBOX_ATTRIBUTE).getString();
    }

    public String getZip() throws Exception {
        return getAttribute(ZIP_ATTRIBUTE).getString();
    }

    public String getCity() throws Exception {
        return getAttribute(CITY_ATTRIBUTE).getString();
    }

    public String getState() throws Exception {
        return getAttribute(STATE_ATTRIBUTE).getString();
    }

    public String getCountry() throws Exception {
        return getAttribute(COUNTRY_ATTRIBUTE).getString();
    }
}
