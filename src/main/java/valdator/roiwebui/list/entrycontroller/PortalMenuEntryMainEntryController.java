/*
 * Reuses every step of DefaultEntryController's fill and only swaps the bean class by overriding
 * createEntryBean; id, name, description and date are set as for any folder list row.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean;

/** Entry of a main portal menu entry (PortalMenuEntryMainListDisplayController fills its text) in a folder list. */
public class PortalMenuEntryMainEntryController extends DefaultEntryController {
    protected DefaultEntryBean createEntryBean(Object object) {
        return new PortalMenuEntryMainEntryBean(object);
    }
}
