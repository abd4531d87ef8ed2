/*
 * Runs ToTextIndexService and TextIndexService together and triggers each index pass by hand.
 * After each change the test polls until the id appears in the TOTEXTINDEX queue table, then
 * publishes a textIndexListener message with value index. Searches wait until the row has left the
 * queue and no pass is running. The steps index a folder, then a Private and a shared folder as
 * seen by the admin and by a new user, then a user with rights 0 on every ACL listing user id 999,
 * then a note under the first folder. Two more tests write a large document straight into the
 * index tables, and check that a start followed at once by stop leaves no subscriber behind.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.ngos.dynawebservices.client.beans.search.SearchRequestBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.server.services.search.SearchService;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

/**
 * TextIndexService builds the text index (stored in the database) from the queue tables, and
 * SessionController.indexSearch finds the objects in it.
 */
public class TextIndexServiceTest {

    /**
     * Polls the static subscriber counter for up to about 20 seconds, then asserts the exact count
     * so a failure shows the last value seen.
     */
    private static void waitForSubscribers(long count) throws Exception {
        for (int i = 0; i < 200 && MessageUtils.subScriberCounter != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, MessageUtils.subScriberCounter);
    }

    private static FolderObjectClientBean createFolder(SessionController sc, String name, AccessControlListObjectClientBean acl) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        if (acl != null) {
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        }
        return (FolderObjectClientBean) facade.create();
    }

    /** Waits until the object left the queue and no index pass runs, then searches. */
    private static Vector searchWhenIndexed(SessionController sc, TextIndexService service, long id, String query) throws Exception {
        // Sleeps before every check, including the first, for up to 300 tries of 100 ms. Returns
        // null once that limit is reached; callers treat null as a failed search.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            if (!ToTextIndexServiceTest.queued("TOTEXTINDEX", id) && !service.indexingIsRunning) {
                return sc.indexSearch(query, 10);
            }
        }
        return null;
    }

    @Test
    public void aCreatedObjectIsFoundAfterTheIndexServiceRan() throws Exception {
        SessionController sc = TestHost.adminSession();
        // The counter is read before the services start, so the wait below can require exactly
        // five new subscribers and the final wait a return to this value.
        long subscribers = MessageUtils.subScriberCounter;
        ToTextIndexService toTextIndexService = new ToTextIndexService();
        TextIndexService textIndexService = new TextIndexService();
        toTextIndexService.start();
        textIndexService.start();
        try {
            // create, update, delete and path update topics, and textIndexListener
            waitForSubscribers(subscribers + 5);
            Thread.sleep(500);

            String name = "quokka" + System.currentTimeMillis();
            FolderObjectClientBean folder = createFolder(sc, name, null);
            long id = folder.getId().longValue();
            // Polls for up to about 15 seconds until ToTextIndexService has queued the new
            // folder's id.
            for (int i = 0; i < 150 && !ToTextIndexServiceTest.queued("TOTEXTINDEX", id); i++) {
                Thread.sleep(100);
            }
            assertTrue("created object queued", ToTextIndexServiceTest.queued("TOTEXTINDEX", id));

            // what ToTextIndexService publishes once enough objects are queued or its timer fires
            MessageBean mb = new MessageBean();
            // This same bean is published again for each later index pass in this test.
            mb.setObjectProperty("value", "index");
            mb.setObjectProperty("eventType", "textIndexListener");
            new MessageUtils().publishToTopic("textIndexListener", mb, true);

            Vector result = searchWhenIndexed(sc, textIndexService, id, name);
            assertFalse("queue row taken", ToTextIndexServiceTest.queued("TOTEXTINDEX", id));
            // indexSearch returns ids as strings, so the id is concatenated with an empty string
            // before contains.
            assertTrue("found by its name: " + result, result != null && result.contains("" + id));
            // A word that was never indexed must give an empty result, not null.
            assertTrue("other words find nothing", sc.indexSearch("nosuchword" + name, 10).isEmpty());

            // objects created later are added to the same index; a user finds only those he may read
            String suffix = "" + System.currentTimeMillis();
            // The new user's password is secret followed by the suffix; the second user below is
            // created with the same password.
            new UserManager(sc).createUser("f1user" + suffix, "secret" + suffix, false);
            CredentialObject credential = new CredentialObject();
            credential.setUserName("f1user" + suffix);
            credential.setPassWord("secret" + suffix);
            SessionController user = SessionController.connect(credential);
            String word = "wombat" + suffix;
            // The hidden folder gets the Private ACL; the shared one is created without an ACL
            // attribute.
            long hidden = createFolder(sc, word + " hidden", sc.getAclByName("Private")).getId().longValue();
            long shared = createFolder(sc, word + " shared", null).getId().longValue();
            // Only the shared folder, which is created second, is polled. The single pass
            // published next is expected to take both folders.
            for (int i = 0; i < 150 && !ToTextIndexServiceTest.queued("TOTEXTINDEX", shared); i++) {
                Thread.sleep(100);
            }
            new MessageUtils().publishToTopic("textIndexListener", mb, true);
            result = searchWhenIndexed(sc, textIndexService, shared, word);
            // The admin session must find both folders: exactly two hits.
            assertEquals("both found by the administrator: " + result, 2, result.size());
            assertTrue(result.contains("" + hidden) && result.contains("" + shared));
            result = user.indexSearch(word, 10);
            // The new user must not see the Private folder, so only the shared one may be
            // returned.
            assertEquals("the user finds only the shared one: " + result, 1, result.size());
            assertEquals("" + shared, result.firstElement());
            // The first folder, indexed in the earlier pass, must still be found after the new
            // pass.
            assertTrue("first object still found", sc.indexSearch(name, 10).contains("" + id));
            user.disconnect();

            // a user revoked from every ACL of everybody has none, and his search still runs
            long noAclUser = new UserManager(sc).createUser("f1noacl" + suffix, "secret" + suffix, false).getId().longValue();
            Vector everybodyAcls = new Vector();
            ConnectionUtils cu = new ConnectionUtils(null);
            try {
                // Reads, through a separate connection, the id of every ACL that has a row for
                // USERID 999 in ACLUSERTABLE.
                ResultSet rs = cu.getConnection().prepareStatement("select ACLID from ACLUSERTABLE where USERID = 999").executeQuery();
                while (rs.next()) {
                    everybodyAcls.add(new Long(rs.getLong(1)));
                }
            } finally {
                cu.closeConnection();
            }
            for (int i = 0; i < everybodyAcls.size(); i++) {
                // A definition giving the new user rights 0 is applied to each of these ACLs
                // through grantOrRevokeAccess.
                AccessControlEntryObjectClientBeanDefinition revoke = new AccessControlEntryObjectClientBeanDefinition(sc);
                revoke.setGranteeId(noAclUser);
                revoke.setRights(0);
                ((AccessControlListObjectClientBean) sc.getGlobalObjectById((Long) everybodyAcls.get(i))).grantOrRevokeAccess(revoke);
            }
            // The credential object is reused; its password still fits because both users were
            // created with the same secret.
            credential.setUserName("f1noacl" + suffix);
            user = SessionController.connect(credential);
            // A user left with no ACLs must get an empty result rather than an error.
            assertTrue("the user without ACLs finds nothing of others", user.indexSearch(word, 10).isEmpty());
            user.disconnect();

            // the search service lists a folder once though its note is a hit too
            NoteObjectSessionFacade facade = new NoteObjectSessionFacade(sc);
            facade.setWithTransaction(true);
            // The note sits under the first folder, with the folder's name as both its name and
            // its content, so folder and note both match the query.
            facade.setParentObject(folder);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
            facade.setContentStream(new StringUtils().stringToStream(name));
            long note = facade.create().getId().longValue();
            for (int i = 0; i < 150 && !ToTextIndexServiceTest.queued("TOTEXTINDEX", note); i++) {
                Thread.sleep(100);
            }
            new MessageUtils().publishToTopic("textIndexListener", mb, true);
            // Waits on the note's id and expects two raw index hits: the folder and the note.
            assertEquals("folder and note are hits", 2, searchWhenIndexed(sc, textIndexService, note, name).size());
            SearchRequestBean request = new SearchRequestBean();
            request.setQuery(name);
            request.setItemsPerRequest(10);
            request.setRequestAttributes(new String[] {"id"});
            // SearchService.searchImpl is called with a null second argument and the admin
            // session, and asks only for the id attribute.
            SearchResponseBean response = new SearchService().searchImpl(request, null, sc);
            // Two index hits must collapse to a single item, whose first attribute is the folder's
            // id.
            assertEquals("the note's main object, the folder, once", 1, response.getResultCount());
            assertEquals(folder.getId().toString(), response.getItems()[0].getAttributes()[0]);
        } finally {
            // Both services are stopped even when an assert fails; the wait after this block then
            // checks that their subscriptions are gone.
            textIndexService.stop();
            toTextIndexService.stop();
        }
        waitForSubscribers(subscribers);
    }

    @Test
    public void aLargeFileIsCommittedIntoTheIndexTables() throws Exception {
        TestHost.boot();
        TextIndexService service = new TextIndexService();
        // written in pieces of 32768 bytes until the amount is reached
        service.testLargeIndexCommit("f1large", 100000);
        ConnectionUtils cu = new ConnectionUtils(null);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement("select d.LENGTH, count(c.ID) from INDEX_DOCUMENT_T d, "
                + "INDEX_CONTENT_T c where d.DIRECTORY_NAME = 'TestLarge' and d.NAME = 'f1large' and c.DOCID = d.ID group by d.LENGTH");
            try {
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                assertEquals(131072, rs.getLong(1));
                // The number of content rows must equal the length divided by the content transfer
                // buffer size; with 32768 that is 131072 / 32768 = 4.
                assertEquals(131072 / new LuceneProperties().getContentTransferBufferSize(), rs.getLong(2));
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    @Test
    public void aServiceStoppedBeforeItsStartFinishedStops() throws Exception {
        TestHost.boot();
        long subscribers = MessageUtils.subScriberCounter;
        TextIndexService service = new TextIndexService();
        // stop() is called at once after start(). After 2.5 seconds the subscriber counter must be
        // back at its old value, so a start that was still running must not leave subscriptions
        // behind.
        service.start();
        service.stop();
        Thread.sleep(2500);
        assertEquals(subscribers, MessageUtils.subScriberCounter);
    }
}
