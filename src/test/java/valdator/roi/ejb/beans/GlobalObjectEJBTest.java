/*
 * Exercises folder paths, folders with several parents, sorting that filters by class, relations,
 * copying that carries relations along, locks and the recycle bin, all against the test host's
 * database through admin sessions. Each test builds fresh folders under the Files folder with the
 * helpers below. The helpers give them unique names, because most tests leave their folders
 * behind. Objects are created through session facades inside transactions. They are then checked
 * either through the client beans the facades return or through copies reloaded by id from the
 * session controller, so that some assertions see stored state rather than the state of a held
 * bean.
 */
package valdator.roi.ejb.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;

/**
 * Paths, relations, locks and the recycle bin of GlobalObjectEJB and FolderObjectEJB, against the
 * database of the test host.
 */
public class GlobalObjectEJBTest {

    /**
     * Shared by every call to unique so that two names made in the same millisecond still differ.
     */
    private static int counter = 0;

    /**
     * Joins the prefix, the current time in milliseconds and the running counter; for example, at
     * time 1000 the calls unique("A") then unique("C") give "A1000_0" and "C1000_1".
     */
    private static String unique(String prefix) {
        return prefix + System.currentTimeMillis() + "_" + (counter++);
    }

    /**
     * Creates a folder named name inside parent in its own transaction; the cast relies on the
     * folder facade producing folder beans.
     */
    private static FolderObjectClientBean newFolder(SessionController sc, FolderObjectClientBean parent, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Looks up the Files folder by its absolute path, under which every test folder is created.
     */
    private static FolderObjectClientBean files(SessionController sc) throws Exception {
        return (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
    }

    /**
     * Reloads the object by id so the deletor comes from the database and not from the bean held
     * by the test; the tests expect the login user's id after recycling and 0 once the object is
     * undeleted.
     */
    private static long deletor(SessionController sc, GlobalObjectClientBean object) throws Exception {
        return sc.getGlobalObjectById(object.getId()).getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong();
    }

    /**
     * A folder reached from two parents reports one path per parent, and removing one parent drops
     * that path again.
     */
    @Test
    public void allFolderPathOfAFolder() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = files(sc);
        // Files itself has exactly one path.
        assertArrayEquals(new String[] { "/valdator/roi/Files" }, files.getAllFolderPath());

        String nameA = unique("A");
        String nameC = unique("C");
        FolderObjectClientBean a = newFolder(sc, files, nameA);
        // B needs no unique name because it is only ever looked up inside its parent, whose name
        // is already unique.
        FolderObjectClientBean b = newFolder(sc, a, "B");
        FolderObjectClientBean c = newFolder(sc, files, nameC);
        assertArrayEquals(new String[] { "/valdator/roi/Files/" + nameA + "/B" }, b.getAllFolderPath());

        // Adding b to c gives b a second parent without taking it out of a, so b now has two
        // paths, and the test expects the path through a first.
        c.addItem(b);
        String[] paths = new String[] { "/valdator/roi/Files/" + nameA + "/B", "/valdator/roi/Files/" + nameC + "/B" };
        assertArrayEquals(paths, b.getAllFolderPath());
        assertEquals(paths[0], b.getAnyFolderPath());
        // Given Files' id, the paths start below Files: "/valdator/roi/Files/A…/B" becomes
        // "/A…/B".
        assertArrayEquals(new String[] { "/" + nameA + "/B", "/" + nameC + "/B" }, b.getAllFolderPath(files.getId()));
        assertEquals(2, b.getParents().length);
        // getParent picks, among the two parents, the one with the given name.
        assertEquals(c.getId(), b.getParent(nameC).getId());

        // Restricted to c, only the path through c is returned, keyed by its full path string; the
        // value is the chain of objects from the top down, so for "/valdator/roi/Files/C…/B" it
        // holds five beans, the two folders above Files, then Files at index 2, c at 3 and b at 4.
        Hashtable objects = b.getAllFolderPathObjects(c.getId());
        assertEquals(1, objects.size());
        Vector chain = (Vector) objects.get(paths[1]);
        assertEquals(5, chain.size());
        assertEquals(files.getId(), ((GlobalObjectClientBean) chain.elementAt(2)).getId());
        assertEquals(c.getId(), ((GlobalObjectClientBean) chain.elementAt(3)).getId());
        assertEquals(b.getId(), ((GlobalObjectClientBean) chain.elementAt(4)).getId());

        // Removing b from c leaves b with only its path through a; c, now empty, reports null
        // rather than an empty array, and b is still found in a by name.
        c.removeItem(b);
        assertArrayEquals(new String[] { paths[0] }, b.getAllFolderPath());
        assertNull(c.getItems());
        assertEquals(b.getId(), a.getItem("B").getId());
    }

    /**
     * Creates one object of each of two menu classes in a fresh folder, then checks that a sort
     * specification naming one class makes getItems return only the object of that class.
     */
    @Test
    public void itemsSortedByAClassAreTheItemsOfThatClass() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean menu = newFolder(sc, files(sc), unique("Menu"));
        GlobalObjectClientBean[] created = new GlobalObjectClientBean[2];
        String[] classNames = { MenuEntryMainClientBean.CLASS_NAME, MenuEntryClientBean.CLASS_NAME };
        for (int i = 0; i < 2; i++) {
            GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sc);
            facade.setWithTransaction(true);
            // The first object is created with a folder definition and the second with a plain
            // global object definition; each is named after its class name.
            facade.setGlobalObjectClientBeanDefinition(i == 0 ? new FolderObjectClientBeanDefinition(sc, classNames[i])
                : new GlobalObjectClientBeanDefinition(sc, classNames[i]));
            facade.setDestinationFolder(menu);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, classNames[i]);
            created[i] = facade.create();
        }
        for (int i = 0; i < 2; i++) {
            // Each pass replaces the sort specification, so the second pass sees only the object
            // of the second class, even though both objects are in the folder.
            menu.setSortSpecification(new SortSpecification(new String[] { classNames[i] }, new String[] { "SORTORDER" }, new int[] { 2 }));
            GlobalObjectClientBean[] items = menu.getItems();
            assertEquals(1, items.length);
            assertEquals(created[i].getId(), items[0].getId());
        }
    }

    /**
     * Adds an attachment relation from left to right, checks that it can be found from both ends
     * and by lookup, and then removes it.
     */
    @Test
    public void addListAndRemoveARelation() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean left = newFolder(sc, files(sc), unique("Left"));
        FolderObjectClientBean right = newFolder(sc, files(sc), unique("Right"));

        RelationObjectClientBean relation = left.addRelationship(right, new AttachmentsRelationObjectClientBeanDefinition(sc));
        assertTrue(relation instanceof AttachmentsRelationObjectClientBean);
        assertEquals(left.getId(), relation.getLeftObject().getId());
        assertEquals(right.getId(), relation.getRightObject().getId());
        // The relation's name is made of the class names of its left and right objects, joined by
        // a comma.
        assertEquals("FOLDEROBJECT,FOLDEROBJECT", relation.getName());

        assertEquals(1, left.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME).length);
        assertEquals(relation.getId(), right.getLeftwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME)[0].getId());
        // all relation classes: the folder relation from Files and the attachment
        assertEquals(2, right.getLeftwardRelations().length);
        // Relations have a direction: left is only the left end, so asking left for leftward
        // attachments gives null, not an empty array.
        assertNull(left.getLeftwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME));
        assertEquals(right.getId(), left.getAllAttachments()[0].getId());
        assertEquals(left.getId(), right.getAllAttachedTo()[0].getId());
        // Looks up the relation through left's role as left object, with the right object itself
        // as the value to match.
        assertEquals(relation.getId(), left.getRelations(AttachmentsRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, right)[0].getId());
        // Looks up the same relation by the name attribute of the folder at the other end instead
        // of by the object.
        assertEquals(relation.getId(), left.getRelations(AttachmentsRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                FolderObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, right.getName())[0].getId());
        // the attachment now belongs to the main object of the left object
        assertEquals(left.getId(), sc.getGlobalObjectById(right.getId()).getMainObject().getId());

        // Removing the relation leaves both objects in place; only the link goes, and right can
        // still be loaded by id.
        left.removeRelationship(relation);
        assertNull(left.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME));
        assertNull(right.getLeftwardRelationObjects(AttachmentsRelationObjectClientBean.CLASS_NAME));
        assertNotNull(sc.getGlobalObjectById(right.getId()));
    }

    /**
     * Copies a folder that has an item and relations of three classes, and checks which of them
     * the copy takes over as new objects of its own.
     */
    @Test
    public void aCopyTakesOverTheObjectsOfItsRelations() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean left = newFolder(sc, files(sc), unique("Left"));
        // left has one item before the copy, so after the copy is pasted into left it has two:
        // Item and the copy.
        FolderObjectClientBean item = newFolder(sc, left, "Item");
        FolderObjectClientBean right = newFolder(sc, files(sc), unique("Right"));
        left.addRelationship(right, new AttachmentsRelationObjectClientBeanDefinition(sc));
        left.addRelationship(newFolder(sc, files(sc), unique("Text")), new DocumentTextRelationObjectClientBeanDefinition(sc));
        left.addRelationship(newFolder(sc, files(sc), unique("History")), new ChangeHistoryRelationObjectClientBeanDefinition(sc));

        // pasted into itself: the copy holds copies of its own of the item and the attachment, once; the document text and the history are not copied
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) left.getDefinition(sc);
        // Puts the copy into left itself; the copy still holds only one item, a new copy of Item,
        // and not a copy of itself.
        def.setAddToFolderOption(left);
        FolderObjectClientBean copy = (FolderObjectClientBean) left.copy(def);
        assertEquals(2, left.getItems().length);
        assertEquals(1, copy.getItems().length);
        assertEquals("Item", copy.getItems()[0].getName());
        // A different id shows that the item was duplicated, not linked into the copy.
        assertFalse(item.getId().equals(copy.getItems()[0].getId()));
        GlobalObjectClientBean attachment = copy.getAllAttachments()[0];
        assertEquals(right.getName(), attachment.getName());
        assertFalse(right.getId().equals(attachment.getId()));
        // The copied attachment's main object is the copy, not the original left folder.
        assertEquals(copy.getId(), sc.getGlobalObjectById(attachment.getId()).getMainObject().getId());
        assertNull(copy.getRightwardRelations("DOCUMENTTEXTRELATIONOBJECT"));
        assertNull(copy.getRightwardRelations("CHANGEHISTORYRELATIONOBJECT"));

        // a history copy takes none
        def = (GlobalObjectClientBeanDefinition) left.getDefinition(sc);
        // With this system option set on a freshly fetched definition, the test expects a copy
        // with no rightward relations of any class.
        def.setSystemOption("ChangeHistoryCopy", "");
        assertNull(((GlobalObjectClientBean) left.copy(def)).getRightwardRelations());
    }

    /**
     * Uses two admin sessions on one folder to check the session lock, which only the owner may
     * write through, and the hard lock, which nobody may write through but which another session
     * can release.
     */
    @Test
    public void lockAndUnlock() throws Exception {
        SessionController sc = TestHost.adminSession();
        SessionController other = TestHost.adminSession();
        FolderObjectClientBean folder = newFolder(sc, files(sc), unique("Locked"));

        folder.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
        assertEquals(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION, folder.getLockState());
        assertTrue(folder.isLockedForSession());
        // getLockedForSession holds the id of the session that took the lock.
        assertEquals(sc.getSessionId().longValue(), folder.getLockedForSession());

        // Loaded through the second session: it sees the folder as locked, but not as locked for
        // itself.
        GlobalObjectClientBean seen = other.getGlobalObjectById(folder.getId());
        assertTrue(seen.isLocked());
        assertFalse(seen.isLockedForSession());
        try {
            seen.setDescription("changed by another session");
            fail("a session lock keeps other sessions out");
        } catch (RoiException e) {
            // A refused write is reported as a RoiException carrying the lock exception's error
            // key.
            assertEquals("valdator.roi.remote.exception.LockException", e.getErrorKey());
        }
        // The locking session itself may still write.
        folder.setDescription("changed by the locking session");

        folder.unlock();
        assertFalse(folder.isLocked());
        // A fresh load through the second session after the unlock can now be written.
        seen = other.getGlobalObjectById(folder.getId());
        seen.setDescription("changed by another session");

        // lock() without an argument gives a hard lock, which the next write shows blocks even the
        // session that took it.
        folder.lock();
        assertEquals(GlobalObjectClientBean.LOCKSTATE_HARDLOCK, folder.getLockState());
        try {
            folder.setDescription("hard locked");
            fail("a hard lock keeps everyone out");
        } catch (RoiException e) {
            assertEquals("valdator.roi.remote.exception.LockException", e.getErrorKey());
        }
        // The second session releases the hard lock through a freshly loaded bean, and a reload
        // through the first session shows no lock.
        other.getGlobalObjectById(folder.getId()).unlock();
        assertEquals(GlobalObjectClientBean.LOCKSTATE_NOLOCK, sc.getGlobalObjectById(folder.getId()).getLockState());
    }

    /**
     * Sends a folder with a subfolder to the recycle bin, restores it, and finally deletes it for
     * good.
     */
    @Test
    public void deleteToRecyclingThenUndelete() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = files(sc);
        String name = unique("Recycled");
        FolderObjectClientBean folder = newFolder(sc, files, name);
        FolderObjectClientBean sub = newFolder(sc, folder, "Sub");
        String subPath = "/valdator/roi/Files/" + name + "/Sub";

        // Recycling the folder marks both it and its subfolder with the login user as deletor and
        // takes them out of the folder tree: Files no longer lists the folder, the folder has no
        // parents and the subfolder has no path.
        folder.deleteToRecycling(null);
        long user = sc.getLoginUserId().longValue();
        assertEquals(user, deletor(sc, folder));
        assertEquals(user, deletor(sc, sub));
        assertNull(files.getItem(name));
        assertNull(sc.getGlobalObjectById(folder.getId()).getParents());
        assertNull(sc.getGlobalObjectById(sub.getId()).getAllFolderPath());

        // Undeleting sets both deletors back to 0 and restores the folder in Files and the
        // subfolder's original path.
        folder.undelete(null);
        assertEquals(0, deletor(sc, folder));
        assertEquals(0, deletor(sc, sub));
        assertEquals(folder.getId(), files.getItem(name).getId());
        assertArrayEquals(new String[] { subPath }, sc.getGlobalObjectById(sub.getId()).getAllFolderPath());

        // A plain delete on a fresh load removes the folder and its subfolder completely, so
        // loading either by id gives null.
        sc.getGlobalObjectById(folder.getId()).delete();
        assertNull(sc.getGlobalObjectById(folder.getId()));
        assertNull(sc.getGlobalObjectById(sub.getId()));
        assertNull(files.getItem(name));
    }
}
