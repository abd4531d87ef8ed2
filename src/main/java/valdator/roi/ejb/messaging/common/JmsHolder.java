/*
 * Static, synchronized map from generated ids to MessageConnectionHolder objects, shared by
 * everything in the class loader.
 */
package valdator.roi.ejb.messaging.common;

import java.util.Hashtable;

/**
 * Registry of the open topic subscriptions by id.
 */
public class JmsHolder {

    private static Hashtable connections = new Hashtable();
    private static long counter = 0;

    /** Registers a subscription and returns its new id. */
    public static synchronized String addConnection(MessageConnectionHolder holder) {
        // counter only grows, so ids are never reused while the class stays loaded: the first id
        // is jms_1 and the next is jms_2.
        counter++;
        String jmsId = "jms_" + counter;
        connections.put(jmsId, holder);
        return jmsId;
    }

    /** Takes the subscription of that id out of the registry; null if there is none. */
    public static synchronized MessageConnectionHolder removeConnection(String jmsId) {
        return (MessageConnectionHolder) connections.remove(jmsId);
    }
}
