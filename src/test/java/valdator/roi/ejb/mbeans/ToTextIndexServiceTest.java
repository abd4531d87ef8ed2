/*
 * Starts ToTextIndexService on the booted host and watches it only from outside: through rows
 * appearing in the TOTEXTINDEX and TOTEXTINDEX1 queue tables, through the static subscriber
 * counter of MessageUtils, and through a listener that counts textIndexListener messages.
 * TextIndexServiceTest also uses the queued helper. One test lowers two MetaDb indexer settings to
 * check that a burst of changes triggers one build at once and that a later change still triggers
 * another. It restores the old values in finally.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

/**
 * ToTextIndexService queues the ids of changed objects in the TOTEXTINDEX tables.
 */
public class ToTextIndexServiceTest {

    /**
     * Opens and closes its own connection on every call and returns true when a row with the id
     * exists. The table name is joined into the SQL text, so callers pass one of the fixed queue
     * table names.
     */
    static boolean queued(String table, long id) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(null);
        try {
            Connection conn = cu.getConnection();
            PreparedStatement ps = conn.prepareStatement("select ID from " + table + " where ID = ?");
            try {
                ps.setLong(1, id);
                ResultSet rs = ps.executeQuery();
                return rs.next();
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Tries 150 times at 100 ms, about 15 seconds, before giving up.
     */
    private static boolean waitFor(String table, long id) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (queued(table, id)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Up to 200 tries at 100 ms; the final assert on the exact count reports the last value if the
     * wait ran out.
     */
    private static void waitForSubscribers(long count) throws Exception {
        for (int i = 0; i < 200 && MessageUtils.subScriberCounter != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, MessageUtils.subScriberCounter);
    }

    @Test
    public void anUpdatedObjectIsQueuedForTheTextIndex() throws Exception {
        SessionController sc = TestHost.adminSession();
        long subscribers = MessageUtils.subScriberCounter;
        ToTextIndexService service = new ToTextIndexService();
        service.start();
        try {
            // it subscribes to the create, update, delete and path update topics
            waitForSubscribers(subscribers + 4);

            FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
            facade.setWithTransaction(true);
            facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "ToIndex" + System.currentTimeMillis());
            FolderObjectClientBean folder = (FolderObjectClientBean) facade.create();
            // A newly created object is expected in TOTEXTINDEX.
            assertTrue("created object queued", waitFor("TOTEXTINDEX", folder.getId().longValue()));

            folder.setDescription("to be indexed");
            // A change of the description must show up in TOTEXTINDEX1 instead.
            assertTrue("updated object queued", waitFor("TOTEXTINDEX1", folder.getId().longValue()));
        } finally {
            service.stop();
        }
        // After stop, all four subscriptions must be gone again.
        waitForSubscribers(subscribers);
    }

    /** Sets a text index setting of the MetaDb and returns its value before. */
    private static String setIndexer(SessionController sc, String name, String value) throws Exception {
        // Finds the setting by its MetaDb path; the name is passed exactly as it is spelled in
        // that path.
        MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) sc.findGlobalObjectByPath(
            "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/" + name);
        String before = entry.getStringValue();
        MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setGlobalObject(entry);
        facade.setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, value);
        facade.update();
        // The old value is returned so the caller can restore it in finally.
        return before;
    }

    @Test
    public void aChangeAfterABurstReachesTheIndexBuild() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Burst" + System.currentTimeMillis());
        // The folder is created before the listener and the service are set up, so its creation is
        // not part of the counted burst.
        FolderObjectClientBean folder = (FolderObjectClientBean) facade.create();
        // more than two changes are a burst; a change waits three seconds for the index build
        String buffered = setIndexer(sc, "BuildIndexBufferdDocuments", "2");
        String minWait = setIndexer(sc, "BuildIndexMinWaitTime", "3");
        // A one-element array lets the anonymous listener increment a count that the test method
        // then reads.
        final int[] builds = new int[1];
        MessageConnectionHolder listener = new MessageUtils().registerSubScriber(new MessageListener() {
            public void onMessage(Message msg) {
                builds[0]++;
            }
        }, "textIndexListener");
        // Read after the test's own listener is registered, so the wait below counts only the
        // service's four subscriptions.
        long subscribers = MessageUtils.subScriberCounter;
        ToTextIndexService service = new ToTextIndexService();
        service.start();
        try {
            waitForSubscribers(subscribers + 4);
            // Three description changes exceed the buffered-documents setting of 2.
            for (int i = 0; i < 3; i++) {
                folder.setDescription("burst " + i);
            }
            // Waits up to about 5 seconds for the first build message.
            for (int i = 0; i < 50 && builds[0] == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals("the burst is built at once", 1, builds[0]);
            // while the cancelled timers of the burst still sleep
            folder.setDescription("after the burst");
            // Waits up to about 6 seconds, longer than the minimum wait of 3 seconds, for the
            // second build message.
            for (int i = 0; i < 60 && builds[0] == 1; i++) {
                Thread.sleep(100);
            }
            assertEquals("the change after the burst is built within the wait time", 2, builds[0]);
        } finally {
            // Stops the service, removes the listener and puts both settings back even when an
            // assert failed.
            service.stop();
            new MessageUtils().unregisterSubScriber(listener);
            setIndexer(sc, "BuildIndexBufferdDocuments", buffered);
            setIndexer(sc, "BuildIndexMinWaitTime", minWait);
        }
    }

    @Test
    public void aServiceStoppedBeforeItsStartFinishedStops() throws Exception {
        TestHost.boot();
        long subscribers = MessageUtils.subScriberCounter;
        ToTextIndexService service = new ToTextIndexService();
        service.start();
        service.stop();
        // Allows 2.5 seconds for any start work still running, then requires the subscriber count
        // to be unchanged.
        Thread.sleep(2500);
        assertEquals(subscribers, MessageUtils.subScriberCounter);
    }
}
