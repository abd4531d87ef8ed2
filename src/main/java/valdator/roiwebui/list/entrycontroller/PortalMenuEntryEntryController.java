/*
 * Reuses every step of DefaultEntryController's fill and only swaps the bean class by overriding
 * createEntryBean; id, name, description and date are set as for any folder list row.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean;

/** Entry of a portal menu entry (PortalMenuEntryListDisplayController fills its text and parameter identifier) in a folder list. */
public class PortalMenuEntryEntryController extends DefaultEntryController {
    protected DefaultEntryBean createEntryBean(Object object) {
        return new PortalMenuEntryEntryBean(object);
    }
}
