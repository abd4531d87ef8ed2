/*
 * Starts SessionUnLockService on a port found free just before and checks its two effects. At
 * start it releases every session lock. When a session id is written as a line to its port, it
 * releases that session's locks and marks its session info inactive, while a lock held by another
 * session stays. Polling helpers wait up to fixed limits for the asynchronous service. At the end
 * the test binds the port itself to show that stop() released it.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * SessionUnLockService releases the session locks of a session whose id arrives on its port.
 */
public class SessionUnLockServiceTest {

    /**
     * Creates a folder under /valdator/roi/Files in its own transaction; the clock suffix keeps
     * names apart across runs.
     */
    private static FolderObjectClientBean newFolder(SessionController sc, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + System.currentTimeMillis());
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 seconds, and reads the object again through the
     * reader session each time so the lock state is current.
     */
    private static boolean waitForUnlock(SessionController reader, GlobalObjectClientBean object) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (!reader.getGlobalObjectById(object.getId()).isLocked()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Writes the line with a trailing newline and closes the socket in finally; nothing is read
     * back.
     */
    private static void send(int port, String line) throws Exception {
        Socket socket = new Socket("localhost", port);
        try {
            OutputStream os = socket.getOutputStream();
            os.write((line + "\n").getBytes());
            os.flush();
        } finally {
            socket.close();
        }
    }

    /**
     * Any successful connect counts as listening; any exception, such as a refused connection,
     * gives false.
     */
    private static boolean listening(int port) {
        try {
            new Socket("localhost", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aSessionIdOnThePortUnlocksTheObjectsOfThatSession() throws Exception {
        TestHost.boot();
        // Binding port 0 picks a free port. It is closed again at once so the service can bind the
        // same number, which is handed over through the system property.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("valdator.roi.sessionunlock.Port", String.valueOf(port));

        SessionController reader = TestHost.adminSession();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean lockedBefore = newFolder(sc, "LockedBefore");
        // Locked before the service starts, so the release that happens at start can be observed.
        lockedBefore.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);

        SessionUnLockService service = new SessionUnLockService();
        service.start();
        try {
            // at its start it releases every session lock
            assertTrue("session locks released at start", waitForUnlock(reader, lockedBefore));
            // The port may open after the start-up release, so connection attempts are retried for
            // up to about 10 seconds before anything is sent.
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(100);
            }

            FolderObjectClientBean locked = newFolder(sc, "Locked");
            locked.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
            // Created and locked by the reader session; the message for sc must leave this lock in
            // place.
            FolderObjectClientBean other = newFolder(reader, "OtherSession");
            other.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
            assertTrue(reader.getGlobalObjectById(locked.getId()).isLocked());

            // The session id is sent as its decimal text.
            send(port, String.valueOf(sc.getSessionId()));
            assertTrue("session locks released", waitForUnlock(reader, locked));
            SessionInfoObjectClientBean sessionInfo = reader.getSessionInfoObject(sc.getSessionId());
            assertFalse(sessionInfo.getAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE).getBoolean());
            // the lock of another session stays
            assertEquals(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION, reader.getGlobalObjectById(other.getId()).getLockState());
            // Removes the remaining lock of the other session so the object is not left locked.
            other.unlock();
        } finally {
            // Stopped in finally so the port and the service thread are released even when an
            // assert fails.
            service.stop();
        }
        // stop() has closed the port
        new ServerSocket(port, 0, InetAddress.getByName("localhost")).close();
    }
}
