/*
 * Supplies the per-row bean of a project time list, so that rows built by the shared list code
 * carry project-time data.
 */
package valdator.desk4web.projecttime.list.entrycontroller;

import valdator.desk4web.projecttime.list.entrybeans.D4wProjectTimeEntryBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrycontroller.DefaultEntryController;

/**
 * Entry of a project time list: a D4wProjectTimeEntryBean, whose columns D4wProjectTimeDisplayController
 * fills.
 */
public class D4wProjectTimeEntryController extends DefaultEntryController {
    /**
     * Overrides DefaultEntryController's factory so every listed object is wrapped in a
     * D4wProjectTimeEntryBean.
     */
    protected DefaultEntryBean createEntryBean(Object object) {
        return new D4wProjectTimeEntryBean(object);
    }
}
