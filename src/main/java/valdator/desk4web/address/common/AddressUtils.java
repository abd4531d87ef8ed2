/*
 * Collects the "mail"-type e-mail entries of an address or address container into a new list.
 * withParents decides whether the bean is asked only for its own entries or for all entries.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Helpers of the address lists.
 */
public class AddressUtils {

    /** E-mail type of the normal mail addresses. */
    public static final String MAIL_TYPE = "mail";

    /**
     * The default mail addresses (D4wAddressEmailClientBean) of an address container or address,
     * with those taken over from the parent addresses when withParents is set. Empty, never null.
     */
    public ArrayList getAllDefaultMailAddresses(SessionController sessionController, GlobalObjectClientBean address,
            boolean withParents) throws Exception {
        // Any other kind of object, including null, leaves emails null and so yields an empty
        // list.
        D4wAddressEmailClientBean[] emails = null;
        if (address instanceof D4wAddressContainerClientBean) {
            D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) address;
            // Both paths pass true as the second argument; withParents only chooses
            // getAllD4wAddressEmail over getMyD4wAddressEmail.
            emails = withParents ? container.getAllD4wAddressEmail(MAIL_TYPE, true) : container.getMyD4wAddressEmail(MAIL_TYPE, true);
        } else if (address instanceof D4wAddressClientBean) {
            D4wAddressClientBean addressBean = (D4wAddressClientBean) address;
            emails = withParents ? addressBean.getAllD4wAddressEmail(MAIL_TYPE, true) : addressBean.getMyD4wAddressEmail(MAIL_TYPE, true);
        }
        ArrayList result = new ArrayList();
        // A null array from the bean is treated as no entries.
        if (emails != null) {
            // Entries are copied in the bean's order and duplicates are kept.
            for (int i = 0; i < emails.length; i++) {
                result.add(emails[i]);
            }
        }
        return result;
    }
}
