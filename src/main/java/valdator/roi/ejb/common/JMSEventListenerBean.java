/*
 * Mutable state of one listener, shared between its owner and JMSEventController. The id keys the
 * controller's table and tags check events. removeEvent asks the next tick to drop the bean.
 * eventReceived records whether the last check event came back. All fields start as null or false
 * and are set without checks.
 */
package valdator.roi.ejb.common;

/**
 * A listener registered with JMSEventController: its id, the listener, whether it is to be
 * removed and whether its check event came back.
 */
public class JMSEventListenerBean {

    private String id = null;
    private JMSEventListenerInterface jmsEventListener = null;
    /**
     * Once true, the check task removes the bean at its next run without reconnecting or checking
     * it.
     */
    private boolean removeEvent = false;
    /**
     * Set true by registerListener and checkMyEvent, and cleared by each run of the check task.
     */
    private boolean eventReceived = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JMSEventListenerInterface getJmsEventListener() {
        return jmsEventListener;
    }

    public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
        this.jmsEventListener = jmsEventListener;
    }

    public boolean isRemoveEvent() {
        return removeEvent;
    }

    public void setRemoveEvent(boolean removeEvent) {
        this.removeEvent = removeEvent;
    }

    public boolean isEventReceived() {
        return eventReceived;
    }

    public void setEventReceived(boolean eventReceived) {
        this.eventReceived = eventReceived;
    }
}
