/*
 * Makes folders whose time-phased action fields are written directly by SQL, then runs
 * TimePhasedActionTimerTask once in the test thread. One folder has an action date already passed,
 * and the assertions check its date was cleared. The other has an action date an hour ahead, and
 * its date must come back unchanged.
 */
package valdator.roi.timephasedaction.common;

import static org.junit.Assert.assertEquals;

import java.sql.PreparedStatement;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * A run of the timer task runs the action of an object whose action date has passed (the action
 * clears the date) and leaves an object whose date lies ahead.
 */
public class TimePhasedActionTimerTaskTest {

    /**
     * Creates the folder through the facade, then in its own transaction sets the BaseAction name
     * and both dates on its GLOBALOBJECT row. It returns the bean from create, so callers re-read
     * by id to see the changed fields.
     */
    private static GlobalObjectClientBean newFolderWithAction(SessionController sc, long actionDate) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        // System.nanoTime keeps the two folders made in one test from sharing a name.
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Timed" + System.nanoTime());
        GlobalObjectClientBean folder = facade.create();
        // set as with psql; last updated a minute ago
        RoiTransactionHandler rth = new RoiTransactionHandler();
        // The update runs between begin and end on a connection taken from ConnectionUtils for
        // this session.
        rth.begin();
        PreparedStatement ps = new ConnectionUtils(sc).getConnection()
            .prepareStatement("update GLOBALOBJECT set TIMEPHASEDACTION = ?, TIMEPHASEDACTIONDATE = ?, UPDATEDATE = ? where ID = ?");
        ps.setString(1, "BaseAction");
        ps.setLong(2, actionDate);
        ps.setLong(3, System.currentTimeMillis() - 60000);
        // The id comes from the facade's create, so the update touches only the new folder.
        ps.setLong(4, folder.getId().longValue());
        ps.executeUpdate();
        ps.close();
        rth.end();
        return folder;
    }

    @Test
    public void runsTheActionsThatAreDue() throws Exception {
        SessionController sc = TestHost.adminSession();
        // now + 3,600,000 ms, which is one hour ahead, so the task must not treat this folder as
        // due.
        long later = System.currentTimeMillis() + 3600000;
        // One second in the past, so this folder is due when the task runs.
        GlobalObjectClientBean due = newFolderWithAction(sc, System.currentTimeMillis() - 1000);
        GlobalObjectClientBean notDue = newFolderWithAction(sc, later);

        new TimePhasedActionTimerTask().run();

        // A cleared action date reads back as epoch 0, which is how the assertion tells that the
        // action ran.
        assertEquals(0, sc.getGlobalObjectById(due.getId()).getTimePhasedActionDate().getTime());
        // The exact millisecond value from the helper must survive, meaning the task left this row
        // alone.
        assertEquals(later, sc.getGlobalObjectById(notDue.getId()).getTimePhasedActionDate().getTime());
        sc.disconnect();
    }
}
