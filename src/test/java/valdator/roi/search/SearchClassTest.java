/*
 * Exercises SearchClass against the database of the test host. newFolder creates folders below
 * /valdator/roi/Files, optionally with an ACL, and findByName runs an equality search on NAME and
 * returns the ids the session may see. A search is set up in order: options such as setBindOn or
 * setCountOnly, then setClassname, the attribute conditions and the clause, then openSearch. After
 * that, getItems or getSelectCounter read the result and closeSearch ends it. An admin session is
 * compared with a newly created non-admin user to check that results follow read access and the
 * recycle bin.
 */
package valdator.roi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * The SQL search (SearchClass through ejb/Search) against the database of the test host.
 */
public class SearchClassTest {

    /**
     * With acl null, the facade's default ACL applies; the shared folder relies on that default
     * being readable by the new user.
     */
    private static GlobalObjectClientBean newFolder(SessionController sc, String name, AccessControlListObjectClientBean acl) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        if (acl != null) {
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        }
        return facade.create();
    }

    /** The ids of the global objects with the name, as the session may see them. */
    private static Vector findByName(SessionController sc, String name) throws Exception {
        SearchClass search = new SearchClass(sc);
        search.setBindOn();
        search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
        // The last argument is false here and true in the case-ignoring search below.
        search.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, name, false);
        search.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean[] items = search.getItems();
        search.closeSearch();
        Vector ids = new Vector();
        // getItems can be null, as in count-only mode, so the loop checks for null and then
        // returns an empty Vector.
        for (int i = 0; items != null && i < items.length; i++) {
            ids.addElement(items[i].getId());
        }
        return ids;
    }

    @Test
    public void findsByNameOnlyWithAccessAndNotAfterDeleteToRecycling() throws Exception {
        SessionController admin = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        // The suffix keeps the user name unique per run; the same name and password are used to
        // connect that user below.
        new UserManager(admin).createUser("d2user" + suffix, "secret" + suffix, false);
        CredentialObject credential = new CredentialObject();
        credential.setUserName("d2user" + suffix);
        credential.setPassWord("secret" + suffix);
        SessionController user = SessionController.connect(credential);
        // The access checks only prove something if this session is not an administrator.
        assertFalse(user.isAdminEnabled());

        AccessControlListObjectClientBean privateAcl = admin.getAclByName("Private");
        GlobalObjectClientBean hidden = newFolder(admin, "d2objHidden" + suffix, privateAcl);
        GlobalObjectClientBean shared = newFolder(admin, "d2objShared" + suffix, null);

        // the administrator finds both; the user only the one everybody may read
        assertEquals(1, findByName(admin, "d2objHidden" + suffix).size());
        assertEquals(hidden.getId(), findByName(admin, "d2objHidden" + suffix).firstElement());
        // The hidden folder has the Private ACL, so the user's search returns no id rather than
        // failing.
        assertTrue(findByName(user, "d2objHidden" + suffix).isEmpty());
        assertEquals(1, findByName(user, "d2objShared" + suffix).size());
        assertEquals(shared.getId(), findByName(user, "d2objShared" + suffix).firstElement());

        // the ACL attribute (key "") is searched in its column ACLID
        SearchClass search = new SearchClass(admin);
        search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
        // Combined with the LIKE condition through setSearchClauseAND, only the hidden folder
        // matches: it is the only one with the Private ACL among the names fitting "d2obj%" plus
        // the suffix.
        search.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ACL_ATTRIBUTE, privateAcl, false);
        search.setAttributeLIKE(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, "d2obj%" + suffix, false);
        search.setSearchClauseAND();
        search.openSearch(GlobalObjectClientBean.CLASS_NAME);
        assertEquals(1, search.getItems().length);
        assertEquals(hidden.getId(), search.getItems()[0].getId());
        // The ACL attribute read as a long equals the id of the ACL object.
        assertEquals(privateAcl.getId().longValue(), search.getItems()[0].getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong());

        // count only
        search = new SearchClass(admin);
        // In count-only mode getSelectCounter gives the number of matches, and no items are
        // fetched: both folders fit the pattern, giving 2, and getItems returns null.
        search.setCountOnly();
        search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
        search.setAttributeLIKE(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, "d2obj%" + suffix, false);
        search.openSearch(GlobalObjectClientBean.CLASS_NAME);
        assertEquals(2, search.getSelectCounter());
        assertNull(search.getItems());

        // a select of its own: rows of AttributeValues
        Vector binds = new Vector();
        binds.add("d2objShared" + suffix);
        // specialSearch takes the select list, the from part and a where part with ? placeholders,
        // then one type name per selected column and the bind values in placeholder order. Each
        // row comes back as a list of AttributeValue objects typed by those names; it runs as the
        // user, who may read the shared folder.
        ArrayList rows = new SearchClass(user).specialSearch("roi_0.ID, roi_0.NAME", "GLOBALOBJECT roi_0", "roi_0.NAME = ?", null,
                new String[] { "LONG", "STRING" }, binds, false);
        assertEquals(1, rows.size());
        assertEquals(shared.getId().longValue(), ((AttributeValue) ((ArrayList) rows.get(0)).get(0)).getLong());
        assertEquals("d2objShared" + suffix, ((AttributeValue) ((ArrayList) rows.get(0)).get(1)).getString());

        // in the recycle bin: gone for the user, still there for its deletor
        shared.deleteToRecycling(null);
        assertTrue(findByName(user, "d2objShared" + suffix).isEmpty());
        assertEquals(1, findByName(admin, "d2objShared" + suffix).size());

        user.disconnect();
        admin.disconnect();
    }

    @Test
    public void aNamedSearchIgnoringCaseFindsAlsoFromTheStatementCache() throws Exception {
        SessionController admin = TestHost.adminSession();
        String name = "d2MixedCase" + System.currentTimeMillis();
        GlobalObjectClientBean folder = newFolder(admin, name, null);
        // the second search with the same name takes its statement from the cache
        for (int i = 0; i < 2; i++) {
            SearchClass search = new SearchClass(admin);
            search.setBindOn();
            search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
            // Index 0 addresses the first entry given to setClassname, and true makes the name
            // comparison ignore case.
            search.setAttributeEQUAL(0, GlobalObjectClientBean.NAME_ATTRIBUTE, name, true);
            // The second argument names the statement; using the same name in both passes lets the
            // second pass take it from the cache, and that pass must still return exactly this
            // folder.
            search.openSearch(GlobalObjectClientBean.CLASS_NAME, "d2ignoreCase");
            assertEquals("search " + i, 1, search.getItems().length);
            assertEquals(folder.getId(), search.getItems()[0].getId());
            // Each pass closes its search, so the second pass opens a new one.
            search.closeSearch();
        }
        admin.disconnect();
    }
}
