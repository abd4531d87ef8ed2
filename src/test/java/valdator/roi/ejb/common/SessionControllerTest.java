/*
 * Exercises SessionController login and logout on the booted TestHost. A correct admin login
 * yields a session id, the login user, admin rights and an entry for the web-service lookup.
 * Disconnect marks the session info inactive, removes that entry and makes isConnected throw
 * NoAccess until reconnectIfNeeded opens a new session with a new id. Wrong or missing passwords
 * and unknown users are all refused with the same NoAccess error key. The encoded system password
 * handed to an admin session is accepted as a password.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.exception.RoiException;

public class SessionControllerTest {

    /**
     * Builds login credentials with modulInfo set to the test's name. The password is stored as
     * given, including null.
     */
    private static CredentialObject credential(String userName, String passWord) {
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);
        credential.setPassWord(passWord);
        credential.setModulInfo("SessionControllerTest");
        return credential;
    }

    @Test
    public void connectWithTheRightPasswordRecordsTheSession() throws Exception {
        SessionController sc = TestHost.adminSession();
        String admin = System.getProperty("valdator.roi.admin.User");
        assertNotNull(sc.getSessionId());
        assertEquals(admin, sc.getLoginUser().getName());
        assertEquals(sc.getLoginUser().getId(), sc.getLoginUserId());
        assertTrue(sc.isAdminEnabled());
        assertTrue(sc.isConnected());
        assertEquals(admin, sc.getUserByName(admin).getName());
        // The web-service session id must map back to this same controller instance, not just to
        // an equal one.
        assertSame(sc, SessionController.getWebServiceSessionController(sc.getWebServiceSessionId()));

        SessionInfoObjectClientBean sessionInfo = sc.getSessionInfoObject(sc.getSessionId());
        assertTrue(sessionInfo.getAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE).getBoolean());
        assertNotNull(sessionInfo.getAttribute(SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE).getDate());

        Long sessionId = sc.getSessionId();
        sc.disconnect();
        // The session info is read by the id saved before disconnect; its active flag must now be
        // false.
        assertFalse(sc.getSessionInfoObject(sessionId).getAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE).getBoolean());
        assertNull(SessionController.getWebServiceSessionController(sc.getWebServiceSessionId()));
        try {
            sc.isConnected();
            fail("a disconnected session is not connected");
        } catch (RoiException e) {
            assertEquals("valdator.roi.remote.exception.NoAccess", e.getErrorKey());
        }
        // reconnectIfNeeded opens a new session, so the id checked two lines below must differ
        // from the one saved before disconnect.
        sc.reconnectIfNeeded();
        assertTrue(sc.isConnected());
        assertFalse(sessionId.equals(sc.getSessionId()));
        sc.disconnect();
    }

    @Test
    public void connectWithAWrongPasswordFails() throws Exception {
        TestHost.boot();
        String admin = System.getProperty("valdator.roi.admin.User");
        // Four refused logins: the right password with one extra character, an empty password, a
        // null password, and a user name made unique by the clock.
        String[][] wrong = { { admin, System.getProperty("valdator.roi.admin.Password") + "x" }, { admin, "" }, { admin, null },
            { "nosuchuser" + System.currentTimeMillis(), "x" } };
        for (int i = 0; i < wrong.length; i++) {
            try {
                SessionController.connect(credential(wrong[i][0], wrong[i][1]));
                fail("login accepted: " + wrong[i][0] + "/" + wrong[i][1]);
            } catch (RoiException e) {
                assertEquals("valdator.roi.remote.exception.NoAccess", e.getErrorKey());
            }
        }
    }

    @Test
    public void theEncodedPasswordLogsIn() throws Exception {
        SessionController admin = TestHost.adminSession();
        String name = System.getProperty("valdator.roi.system.User");
        String encoded = admin.getEncodedSystemPassword(name);
        assertNotNull(encoded);
        // Connects with the value returned by getEncodedSystemPassword as the password, using the
        // two-argument connect with false.
        SessionController sc = SessionController.connect(credential(name, encoded), false);
        assertEquals(name, sc.getLoginUser().getName());
        sc.disconnect();
        admin.disconnect();
    }
}
