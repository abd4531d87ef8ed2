/*
 * A single shared daemon Timer closes subscriptions by their JmsHolder id, running each request as
 * its own task.
 */
package valdator.roi.ejb.messaging.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes registered topic subscriptions after the current work is done: the close runs on the
 * controller's own thread, so a listener may unregister its subscriptions from its onMessage.
 */
public class TransactionController {

    private static Timer timer = null;

    /** Marks the subscription of that JmsHolder id to be closed. */
    public static synchronized void addJmsId(String jmsId) {
        if (jmsId == null) {
            return;
        }
        if (timer == null) {
            timer = new Timer("TransactionController", true);
        }
        timer.schedule(new CloseTask(jmsId), 0);
    }

    private static class CloseTask extends TimerTask {

        private String jmsId;

        private CloseTask(String jmsId) {
            this.jmsId = jmsId;
        }

        public void run() {
            // Because the holder is removed before it is closed, a second request for the same id
            // finds null and does nothing.
            MessageConnectionHolder holder = JmsHolder.removeConnection(jmsId);
            if (holder != null) {
                try {
                    new MessageUtils().finallyUnregisterSubScriber(holder);
                } catch (Exception e) {
                    // A task that throws would end the Timer thread and make later schedule calls
                    // fail, so errors are only printed.
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
