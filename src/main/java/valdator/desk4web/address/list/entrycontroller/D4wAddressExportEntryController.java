/*
 * Entry controller for the address lists that makes each row a D4wAddressExportEntryBean instead
 * of a plain DefaultEntryBean, so the display controllers can set the address columns on it.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrycontroller.DefaultEntryController;

/**
 * Entry of an address list (organisation, mailing list): a D4wAddressExportEntryBean, whose address
 * columns the address display controllers fill.
 */
public class D4wAddressExportEntryController extends DefaultEntryController {
    /**
     * Wraps the given list object without reading it; the new bean's address fields all start
     * unset.
     */
    protected DefaultEntryBean createEntryBean(Object object) {
        return new D4wAddressExportEntryBean(object);
    }
}
