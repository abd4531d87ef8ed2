package valdator.roi.ejb.mbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * ToTextIndexService queues the ids of changed objects in the TOTEXTINDEX tables.
 */
public class ToTextIndexServiceTest {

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

    private static boolean waitFor(String table, long id) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (queued(table, id)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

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
            assertTrue("created object queued", waitFor("TOTEXTINDEX", folder.getId().longValue()));

            folder.setDescription("to be indexed");
            assertTrue("updated object queued", waitFor("TOTEXTINDEX1", folder.getId().longValue()));
        } finally {
            service.stop();
        }
        waitForSubscribers(subscribers);
    }

    @Test
    public void aServiceStoppedBeforeItsStartFinishedStops() throws Exception {
        TestHost.boot();
        long subscribers = MessageUtils.subScriberCounter;
        ToTextIndexService service = new ToTextIndexService();
        service.start();
        service.stop();
        Thread.sleep(2500);
        assertEquals(subscribers, MessageUtils.subScriberCounter);
    }
}
