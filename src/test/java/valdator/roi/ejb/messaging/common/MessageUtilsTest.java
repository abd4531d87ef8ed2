/*
 * Checks that object-change events sent through MessageUtils reach a registered JMS
 * MessageListener, and that they stop once it is unregistered. Each test reads the static
 * MessageUtils.subScriberCounter, registers a Collector on one topic, causes or publishes an event
 * and waits for it in the Collector's queue. It then unregisters and waits for the counter to
 * return to the value it read. Because the counter is static and shared, the assertions compare it
 * with that earlier reading rather than with a fixed number.
 */
package valdator.roi.ejb.messaging.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Events of object changes reach topic subscribers through the EventAgent bean and the broker of
 * the test host.
 */
public class MessageUtilsTest {

    /** Collects the messages of one object id (AccessCounterUtilsTest uses it too). */
    public static class Collector implements MessageListener {

        /**
         * Unbounded queue that hands messages from the JMS delivery thread, which adds in
         * onMessage, to the test thread, which polls in next.
         */
        private LinkedBlockingQueue messages = new LinkedBlockingQueue();
        /**
         * Object id matched against each message's "value" property; it must not be null, because
         * onMessage calls equals on it.
         */
        private Long id;

        public Collector(Long id) {
            this.id = id;
        }

        public void onMessage(Message msg) {
            try {
                // Long.equals is false for a missing property (null) and for any other id, so
                // events about other objects on the same topic are dropped.
                if (id.equals(msg.getObjectProperty("value"))) {
                    messages.add(msg);
                }
            } catch (Exception e) {
                // The exception is printed and not rethrown, so a bad message is skipped and the
                // waiting test sees a timeout (null) instead.
                e.printStackTrace(System.err);
            }
        }

        public Message next(long seconds) throws Exception {
            // Waits up to the given seconds and returns null if nothing matched; the tests use
            // null to assert that no event came.
            return (Message) messages.poll(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Creates a new folder under /valdator/roi/Files in its own transaction; the millisecond
     * suffix keeps the name unique across runs.
     */
    private static FolderObjectClientBean newFolder(SessionController sc) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Events" + System.currentTimeMillis());
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Unregistering completes asynchronously, so this polls up to 100 times at 100 ms (about 10 s)
     * and then asserts, failing with the last counter value.
     */
    private static void waitForSubscribers(long count) throws Exception {
        for (int i = 0; i < 100 && MessageUtils.subScriberCounter != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, MessageUtils.subScriberCounter);
    }

    @Test
    public void anUpdateReachesASubscriberUntilItIsUnregistered() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = newFolder(sc);
        Collector collector = new Collector(folder.getId());
        MessageUtils messageUtils = new MessageUtils();
        long subscribers = MessageUtils.subScriberCounter;
        MessageConnectionHolder holder = messageUtils.registerSubScriber(collector, "updateObjectListener");
        // Registration raises the counter before it returns, so this is checked at once, unlike
        // the wait after unregistering.
        assertEquals(subscribers + 1, MessageUtils.subScriberCounter);
        assertNotNull(holder.getJmsId());

        // Changing the description of the folder is what produces the updateObjectListener event
        // checked below.
        folder.setDescription("changed");
        Message msg = collector.next(10);
        assertNotNull("update event received", msg);
        assertEquals("updateObjectListener", msg.getObjectProperty("eventType"));
        assertEquals(folder.getClassName(), msg.getObjectProperty("className"));

        // the subscription is closed on the controller's thread, also from within onMessage
        messageUtils.unregisterSubScriber(holder);
        // The second change must come only after the subscription is really closed, or the
        // listener could still receive it.
        waitForSubscribers(subscribers);
        folder.setDescription("changed again");
        // A short 2 s wait is enough here because the expected result is that nothing arrives.
        assertNull(collector.next(2));
    }

    @Test
    public void publishedPropertiesArriveAsMessageProperties() throws Exception {
        TestHost.boot();
        // A nanoTime value is used as an id that no real object carries, so only the message
        // published below passes the Collector's filter.
        Long id = new Long(System.nanoTime());
        Collector collector = new Collector(id);
        MessageUtils messageUtils = new MessageUtils();
        long subscribers = MessageUtils.subScriberCounter;
        MessageConnectionHolder holder = messageUtils.registerSubScriber(collector, "addRelationListener");
        try {
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("value", id);
            mb.setObjectProperty("valueRightObject", new Long(7));
            mb.setObjectProperty("eventType", "addRelationListener");
            // Published with false and no transaction open, and expected to arrive without any
            // commit, unlike the true case in the next test.
            messageUtils.publishToTopic("addRelationListener", mb, false);

            Message msg = collector.next(10);
            assertNotNull(msg);
            assertEquals(new Long(7), msg.getObjectProperty("valueRightObject"));
            assertEquals("addRelationListener", msg.getObjectProperty("eventType"));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving a subscriber behind
            // that would offset the counter for later tests.
            messageUtils.unregisterSubScriber(holder);
        }
        waitForSubscribers(subscribers);
    }

    @Test
    public void aTransactedEventGoesOutAtCommitAndNotAfterAbort() throws Exception {
        TestHost.boot();
        Long id = new Long(System.nanoTime());
        Collector collector = new Collector(id);
        MessageUtils messageUtils = new MessageUtils();
        long subscribers = MessageUtils.subScriberCounter;
        MessageConnectionHolder holder = messageUtils.registerSubScriber(collector, "removeRelationListener");
        try {
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("value", id);
            RoiTransactionHandler rth = new RoiTransactionHandler();
            rth.begin();
            messageUtils.publishToTopic("removeRelationListener", mb, true);
            // While the transaction is open, the transacted message must not be delivered; 1 s is
            // waited to see that.
            assertNull(collector.next(1));
            rth.end();
            // Committing with end releases the pending message to the subscriber.
            assertNotNull(collector.next(10));

            rth = new RoiTransactionHandler();
            rth.begin();
            messageUtils.publishToTopic("removeRelationListener", mb, true);
            // Aborting discards the pending message, so nothing arrives within the 2 s below.
            rth.abort();
            assertNull(collector.next(2));
        } finally {
            messageUtils.unregisterSubScriber(holder);
        }
        waitForSubscribers(subscribers);
    }
}
