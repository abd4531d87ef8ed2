/*
 * Response with one flag. A bean whose flag was never set reads false, the same as no new items.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Tells whether event-assistance entries newer than the last access exist.
 */
public class EventAssistanceHasNewItemsResponseBean extends DynaGenericResponseBean {

    private boolean hasNewItems;

    public boolean getHasNewItems() {
        return hasNewItems;
    }

    public void setHasNewItems(boolean hasNewItems) {
        this.hasNewItems = hasNewItems;
    }
}
