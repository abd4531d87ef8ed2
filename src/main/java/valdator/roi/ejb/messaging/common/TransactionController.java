package valdator.roi.ejb.messaging.common;

/**
 * Closes registered topic subscriptions after the current work is done.
 */
public class TransactionController {

    /** Marks the subscription of that JmsHolder id to be closed. */
    public static void addJmsId(String jmsId) {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
