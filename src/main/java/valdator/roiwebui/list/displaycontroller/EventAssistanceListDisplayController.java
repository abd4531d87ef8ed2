/*
 * Lets the inherited symbol, name and description fills work on the repository object behind an
 * event entry rather than on the entry object itself.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;

/** Display controller of event assistance entries, whose object is an EventAssistanceBean. */
public class EventAssistanceListDisplayController extends DefaultDisplayController {
    /** The repository object the event refers to. */
    protected GlobalObjectClientBean getGlobalObject() throws Exception {
        return ((EventAssistanceBean) listEntryBean.getObject()).getGlobalObject();
    }
}
