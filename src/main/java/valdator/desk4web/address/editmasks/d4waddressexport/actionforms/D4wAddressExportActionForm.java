/*
 * A Struts form bean: Struts fills addressIds from the request parameter of that name, and the raw
 * text is neither split nor checked here.
 */
package valdator.desk4web.address.editmasks.d4waddressexport.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input of the address exports: the ids of the selected addresses, separated by commas.
 */
public class D4wAddressExportActionForm extends ActionForm {

    private String addressIds = null;

    public String getAddressIds() {
        return addressIds;
    }

    public void setAddressIds(String addressIds) {
        this.addressIds = addressIds;
    }
}
