/*
 * Checks the read bookkeeping of a file from end to end. A new user reads a file that admin
 * created, and the test records each read through AccessCounterUtils the way a client of the
 * counters would. It then checks the file's counter, the reader's own counter, hasUserRead and the
 * events that a subscriber on updateAccessCounterListener receives. An unread step resets the
 * user's counter and sends the reset event, and deleting the file must remove both counters. Each
 * assertion relies on the counts left by the calls before it, so the steps must keep their order.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.jms.Message;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.ejb.messaging.common.MessageUtilsTest;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Read/unread of a file: the access counters and their events on updateAccessCounterListener.
 */
public class AccessCounterUtilsTest {

    private static SessionController connect(String name, String password) throws Exception {
        CredentialObject credential = new CredentialObject();
        credential.setUserName(name);
        credential.setPassWord(password);
        return SessionController.connect(credential);
    }

    @Test
    public void aCounterGoesUpOnReadAndResetsOnUnread() throws Exception {
        SessionController admin = TestHost.adminSession();
        // The time suffix makes the user name, password and file name new on each run, so a user
        // or file left over from an earlier run cannot clash with them.
        String suffix = "" + System.currentTimeMillis();
        new UserManager(admin).createUser("d2reader" + suffix, "secret" + suffix, false);
        SessionController reader = connect("d2reader" + suffix, "secret" + suffix);
        Long readerId = reader.getLoginUserId();

        FileObjectSessionFacade facade = new FileObjectSessionFacade(admin);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "d2counted" + suffix + ".txt");
        facade.setContentStream(new ByteArrayInputStream("some text".getBytes("UTF-8")));
        FileObjectClientBean file = (FileObjectClientBean) facade.create();

        // the new file has its counter: nothing counted, never accessed
        AccessCounterObjectClientBean created = file.getAccessCounterObject();
        assertNotNull("counter of the new file", created);
        assertEquals(0, created.getAccessCounter());
        assertEquals(0, created.getLastAccessDate().getTime());
        // The counter points back to its file through REFERENCEOBJECT, which holds the file id as
        // a long.
        assertEquals(file.getId().longValue(), created.getAttribute(AccessCounterObjectClientBean.REFERENCEOBJECT_ATTRIBUTE).getLong());

        // The file is fetched again through the reader's session, so that hasUserRead and the
        // counter calls are evaluated for the reader rather than for admin.
        FileObjectClientBean readersFile = (FileObjectClientBean) reader.getGlobalObjectById(file.getId());
        AccessCounterUtils acu = new AccessCounterUtils(reader);
        assertFalse(readersFile.hasUserRead());

        // The subscriber is registered before the content is read, so the event sent by the read
        // is already caught; the finally block unregisters it even when an assertion fails.
        MessageUtilsTest.Collector collector = new MessageUtilsTest.Collector(file.getId());
        MessageUtils messageUtils = new MessageUtils();
        MessageConnectionHolder holder = messageUtils.registerSubScriber(collector, "updateAccessCounterListener");
        try {
            // read: reading the content sends the read event; the reader's access is counted as
            // the IMAP flag store counts it (no listener on updateAccessCounterListener counts)
            Date before = new Date();
            InputStream in = readersFile.getContentStream();
            while (in.read() >= 0) {
            }
            in.close();
            // Each call adds one to the file's counter and to the reader's own counter and makes
            // the reader the last accessor, as the counts 1 and then 2 below show.
            acu.setAccessCounter(readersFile, readerId);
            AccessCounterObjectClientBean counter = file.getAccessCounterObject();
            assertEquals(1, counter.getAccessCounter());
            assertEquals(readerId.longValue(), counter.getAttribute(AccessCounterObjectClientBean.LASTACCESSOR_ATTRIBUTE).getLong());
            // The stored date must not lie more than one second before the read began, which
            // leaves a second of slack between the test's clock and the stored date.
            assertFalse(counter.getLastAccessDate().before(new Date(before.getTime() - 1000)));
            AccessCounterUserObjectClientBean userCounter = acu.getAccessCounterUserObject(file.getId(), readerId);
            assertEquals(1, userCounter.getAccessCounter());
            assertTrue(readersFile.hasUserRead());
            Message msg = collector.next(10);
            assertNotNull("read event", msg);
            assertEquals("updateAccessCounterListener", msg.getObjectProperty("eventType"));
            assertEquals(readerId, msg.getObjectProperty("user"));

            // a second read counts again
            acu.setAccessCounter(readersFile, readerId);
            assertEquals(2, file.getAccessCounterObject().getAccessCounter());
            assertEquals(2, acu.getAccessCounterUserObject(file.getId(), readerId).getAccessCounter());
            // Two reads by the same user still leave a single user counter, because the second
            // call raised the existing counter instead of adding another.
            assertEquals(1, acu.getAllAccessCounterUserObject(readersFile).length);

            // unread: the user's counter is reset, the unread event sent
            acu.resetUserAccessCounter(file.getId(), readerId);
            acu.sendUnreadEvent(readersFile);
            // The reset keeps the user counter object and sets its last access date to 0, and
            // hasUserRead turns false along with it.
            assertEquals(0, acu.getAccessCounterUserObject(file.getId(), readerId).getLastAccessDate().getTime());
            assertFalse(readersFile.hasUserRead());
            // The same subscription on updateAccessCounterListener also receives the event typed
            // resetAccessCounterListener.
            msg = collector.next(10);
            assertNotNull("unread event", msg);
            assertEquals("resetAccessCounterListener", msg.getObjectProperty("eventType"));
        } finally {
            messageUtils.unregisterSubScriber(holder);
        }

        // the counters leave with the file
        Long counterId = file.getAccessCounterObject().getId();
        file.delete();
        assertNull(acu.getAccessCounterObject(file.getId()));
        assertNull(acu.getAccessCounterUserObject(file.getId(), readerId));
        assertNull(admin.getInternalObjectById(counterId));
        reader.disconnect();
        admin.disconnect();
    }
}
