package valdator.roi.ejb.common;

/**
 * A JMS listener watched by JMSEventController.
 */
public interface JMSEventListenerInterface {

    /**
     * Closes and reopens the listener's subscriptions.
     */
    public void reconnectEvent();

    /**
     * Sends the listener's check event through JMSEventController.sendMyEvent.
     */
    public void sendCheckEvent();
}
