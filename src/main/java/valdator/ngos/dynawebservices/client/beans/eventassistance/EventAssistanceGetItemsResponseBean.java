/*
 * Page response that adds typed entries to the inherited items and resultCount.
 * eventAssistanceBeans is set on its own, apart from the generic items array.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;

/**
 * A page of event-assistance entries.
 */
public class EventAssistanceGetItemsResponseBean extends BaseItemsResponseBean {

    private EventAssistanceBean[] eventAssistanceBeans;

    public EventAssistanceBean[] getEventAssistanceBeans() {
        return eventAssistanceBeans;
    }

    public void setEventAssistanceBeans(EventAssistanceBean[] eventAssistanceBeans) {
        this.eventAssistanceBeans = eventAssistanceBeans;
    }
}
