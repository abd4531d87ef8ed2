/*
 * Checks the event assistance list kept for each user. The first test lets the event agent react
 * to description changes made by admin. It checks that only a user allowed to read the changed
 * folder gets an entry, that admin gets none for its own change, and that the doNotEA system
 * option suppresses one entry. The second test writes entries directly, with a bit per user. It
 * checks the list limit, marking one entry read, marking all entries read, and that one user's
 * reads leave another user's entries in place.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * The event assistance list of a user (EVENTASSISTANCE through EventAssistanceUtils).
 */
public class EventAssistanceTest {

    private static GlobalObjectClientBean newFolder(SessionController sc, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return facade.create();
    }

    /** An entry of the object for the users, as the event agent writes it. */
    private static void addEntry(SessionController sc, GlobalObjectClientBean object, Long[] userIds) throws Exception {
        // A connection is opened for EventAssistanceUtils and closed in the finally block, so it
        // is released even when the insert fails. The bit hash is reset and one bit is set per
        // user id, taken as its int value. The row is then inserted with the object's id and class
        // name and the type updateObjectListener.
        ConnectionUtils cu = new ConnectionUtils(sc);
        try {
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            eau.initBitHash();
            for (int i = 0; i < userIds.length; i++) {
                eau.setBitHash(userIds[i].intValue());
            }
            EventAssistanceBean eab = new EventAssistanceBean();
            eab.setId(object.getId());
            eab.setType("updateObjectListener");
            eab.setClassName(object.getClassName());
            eau.insertBitHashToDB(eab);
        } finally {
            cu.closeConnection();
        }
    }

    private static boolean contains(ArrayList list, GlobalObjectClientBean object) throws Exception {
        return find(list, object) != null;
    }

    /**
     * A linear search by object id that returns the first matching entry, or null when the list
     * holds no entry for that object.
     */
    private static EventAssistanceBean find(ArrayList list, GlobalObjectClientBean object) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (((EventAssistanceBean) list.get(i)).getId().equals(object.getId())) {
                return (EventAssistanceBean) list.get(i);
            }
        }
        return null;
    }

    private static void describe(GlobalObjectClientBean object, String description, boolean doNotEA) throws Exception {
        // The new definition comes from the object's own session, so the change is made by that
        // session's user.
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getNewDefinition(object.getSessionController());
        def.setDescription(description);
        // With doNotEA set to true, this update makes no entry, as the first test shows.
        if (doNotEA) {
            def.setSystemOption("doNotEA", "true");
        }
        object.update(def);
    }

    @Test
    public void anUpdateGivesTheUsersWhoMayReadTheObjectAnEntry() throws Exception {
        SessionController admin = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        new UserManager(admin).createUser("e1ea" + suffix, "secret" + suffix, false);
        CredentialObject credential = new CredentialObject();
        credential.setUserName("e1ea" + suffix);
        credential.setPassWord("secret" + suffix);
        SessionController user = SessionController.connect(credential);

        // a folder everybody may read and one only its owner (admin) may read
        GlobalObjectClientBean shared = newFolder(admin, "e1eaShared" + suffix);
        // The ACL is created under the Role folder and gets only an owner entry with all rights;
        // admin creates the protected folder and so is its owner.
        AccessControlListObjectSessionFacade aclFacade = new AccessControlListObjectSessionFacade(admin);
        aclFacade.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Administration/Role"));
        aclFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "e1eaOwnerOnly" + suffix);
        AccessControlListObjectClientBean ownerOnly = (AccessControlListObjectClientBean) aclFacade.create();
        AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(admin);
        ace.setGranteeId(AccessControlEntryObjectClientBean.GRANTEE_OWNER);
        ace.setRights(GlobalObjectEJB.ALL_RIGHTS);
        ownerOnly.grantOrRevokeAccess(ace);
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(admin);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "e1eaPrivate" + suffix);
        facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, ownerOnly);
        GlobalObjectClientBean hidden = facade.create();
        // Marking everything read first empties the user's list, so the later checks see only the
        // entries made by the changes below.
        user.setEventAssistanceAllRead();

        // admin changes both: the user gets the entry of the folder it may read, admin none
        describe(shared, "changed", false);
        describe(hidden, "changed", false);
        // 100 is the largest number of entries fetched, well above what the test creates.
        ArrayList list = user.getEventAssistanceList(100);
        EventAssistanceBean entry = find(list, shared);
        assertTrue("entry of the shared folder", entry != null);
        assertEquals("updateObjectListener", entry.getType());
        assertEquals(shared.getClassName(), entry.getClassName());
        assertFalse(contains(list, hidden));
        // Admin made the change and gets no entry for it, even though it may read the folder.
        assertFalse(contains(admin.getEventAssistanceList(100), shared));

        // a change with doNotEA makes no entry, the next change does again
        user.setEventAssistanceEntryRead(shared.getId());
        describe(shared, "quietly changed", true);
        assertFalse(contains(user.getEventAssistanceList(100), shared));
        describe(shared, "changed again", false);
        assertTrue(contains(user.getEventAssistanceList(100), shared));

        user.disconnect();
        admin.disconnect();
    }

    @Test
    public void theListHoldsTheUsersEntriesUntilTheyAreRead() throws Exception {
        SessionController admin = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        new UserManager(admin).createUser("d2ea" + suffix, "secret" + suffix, false);
        CredentialObject credential = new CredentialObject();
        credential.setUserName("d2ea" + suffix);
        credential.setPassWord("secret" + suffix);
        SessionController user = SessionController.connect(credential);
        // the entries the event agent made so far (e.g. of the user's own user object) leave the list
        user.setEventAssistanceAllRead();

        GlobalObjectClientBean first = newFolder(admin, "d2eaFirst" + suffix);
        GlobalObjectClientBean second = newFolder(admin, "d2eaSecond" + suffix);
        addEntry(admin, first, new Long[] { user.getLoginUserId() });
        // The second entry carries bits for both users and the first only for the user, which the
        // admin checks below rely on.
        addEntry(admin, second, new Long[] { user.getLoginUserId(), admin.getLoginUserId() });

        ArrayList list = user.getEventAssistanceList(10);
        // There are exactly two entries, because the list was emptied before the folders were
        // made.
        assertEquals(2, list.size());
        EventAssistanceBean entry = (EventAssistanceBean) list.get(0);
        assertEquals("updateObjectListener", entry.getType());
        // getGlobalObject resolves the entry to the object that has the entry's id.
        assertEquals(entry.getId(), entry.getGlobalObject().getId());
        assertTrue(contains(list, first));
        assertTrue(contains(list, second));
        // A limit of 1 caps the list at one entry, although two are unread.
        assertEquals(1, user.getEventAssistanceList(1).size());
        assertFalse(contains(admin.getEventAssistanceList(100), first));
        assertTrue(contains(admin.getEventAssistanceList(100), second));

        // Marking one entry read removes only that object's entry.
        user.setEventAssistanceEntryRead(first.getId());
        list = user.getEventAssistanceList(10);
        assertEquals(1, list.size());
        assertTrue(contains(list, second));

        user.setEventAssistanceAllRead();
        assertEquals(0, user.getEventAssistanceList(10).size());
        // the other user's entry stays
        assertTrue(contains(admin.getEventAssistanceList(100), second));

        user.disconnect();
        admin.disconnect();
    }
}
