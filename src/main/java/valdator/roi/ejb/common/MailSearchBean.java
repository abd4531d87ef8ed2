/*
 * Serializable holder of one formatted address, which MailSearchUtils fills through
 * setCompleteAddress.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * One hit of the mail address search: the complete address ("Name" <address>).
 */
public class MailSearchBean implements Serializable {

    private String completeAddress = null;

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }
}
