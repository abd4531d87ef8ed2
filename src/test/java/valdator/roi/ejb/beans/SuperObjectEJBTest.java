/*
 * Exercises the engine over the class tables through admin sessions, using mail filter and version
 * objects that are not placed in folders. It covers class and attribute metadata; a create, load,
 * update, search, copy and delete cycle; multi-attribute searches with sort keys and with two
 * conditions on one attribute; JMS messages sent on create and update; and internal objects that
 * can only be loaded as internal objects. Objects are created through session facades and then
 * reloaded by id through the session controller, so the assertions compare stored values. The
 * tests other than the metadata test delete the objects they create.
 */
package valdator.roi.ejb.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Hashtable;

import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailFilterObjectSessionFacade;

/**
 * The engine over the class tables: metadata, create, load, update, copy, delete and lookups by
 * attribute, for objects outside folders.
 */
public class SuperObjectEJBTest {

    /**
     * Each test gets its own admin session from the test host.
     */
    private SessionController session() throws Exception {
        return TestHost.adminSession();
    }

    /**
     * Reads class metadata by name and by id, walks a class's superclass and hierarchy, and reads
     * attribute definitions of the global object class.
     */
    @Test
    public void metadataOfClassesAndAttributes() throws Exception {
        SessionController sc = session();
        ClassObjectClientBean folder = sc.getClassObject("FOLDEROBJECT");
        assertEquals("FOLDEROBJECT", folder.getName());
        assertEquals("GLOBALOBJECT", folder.getSuperClass(sc).getName());
        assertEquals(folder.getId(), sc.getClassObject(folder.getId()).getId());
        // The folder class's hierarchy holds two classes: itself and the global object class.
        assertEquals(2, folder.getClassHierarchy(sc).size());
        // The result is keyed by attribute name; each value gives the attribute's database column
        // name and data type, so the ACL attribute maps to column ACLID.
        Hashtable attributes = sc.getAllAttributesFromClassId(sc.getClassObject("GLOBALOBJECT").getId());
        assertEquals("ACLID", ((AttributeObjectClientBean) attributes.get(GlobalObjectClientBean.ACL_ATTRIBUTE)).getDataBaseObjectName());
        assertEquals("DATE", ((AttributeObjectClientBean) attributes.get("CREATEDATE")).getDataType());
        // An unknown class name gives null rather than an exception.
        assertNull(sc.getClassObject("NOSUCHCLASS"));
    }

    /**
     * Runs one mail filter through its whole life and checks each stage against a fresh load by
     * id.
     */
    @Test
    public void createLoadUpdateCopyDelete() throws Exception {
        SessionController sc = session();
        String name = "filter_" + System.currentTimeMillis();
        MailFilterObjectSessionFacade facade = new MailFilterObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        // Values are passed as a string array and wrapper objects, and are read back through typed
        // getters as primitives.
        facade.setAttribute(MailFilterObjectClientBean.ACTIONPARAMETERNAMES_ATTRIBUTE, new String[] { "a", "b", "c" });
        facade.setAttribute(MailFilterObjectClientBean.ACTIVE_ATTRIBUTE, Boolean.TRUE);
        facade.setAttribute(MailFilterObjectClientBean.ACTION_ATTRIBUTE, new Integer(4));
        facade.setAttribute(MailFilterObjectClientBean.SORTORDER_ATTRIBUTE, new Long(7));
        MailFilterObjectClientBean filter = (MailFilterObjectClientBean) facade.create();

        MailFilterObjectClientBean loaded = (MailFilterObjectClientBean) sc.getGlobalObjectById(filter.getId());
        assertEquals(name, loaded.getName());
        assertArrayEquals(new String[] { "a", "b", "c" }, loaded.getActionParameterNames());
        assertTrue(loaded.getActive());
        assertEquals(4, loaded.getAction());
        assertEquals(7, loaded.getSortorder());
        // An object created outside any folder is not a folder, is unlocked (lock state 0) and is
        // its own main object.
        assertFalse(loaded.getIsFolder());
        assertEquals(0, loaded.getLockState());
        assertEquals(loaded.getId(), loaded.getMainObject().getId());
        assertNotNull(loaded.getCreateDate());
        assertEquals("MAILFILTEROBJECT", loaded.getClassName());

        // The update counter grows with every stored change, which the check below compares
        // against.
        long counter = loaded.getUpdateCounter();
        loaded.setActionParameterNames(new String[] { "x" });
        loaded.setDescription("changed");
        assertEquals("changed", loaded.getDescription());
        // Reloaded afterwards to show that both setters wrote through to the database and not only
        // to the held bean.
        assertTrue(loaded.getUpdateCounter() > counter);
        MailFilterObjectClientBean reloaded = (MailFilterObjectClientBean) sc.getGlobalObjectById(filter.getId());
        assertArrayEquals(new String[] { "x" }, reloaded.getActionParameterNames());
        assertEquals("changed", reloaded.getDescription());

        // The name was created in lower case, so its upper-cased form only finds the filter when
        // the fourth argument is true; with false the same search finds nothing. Searching under
        // the global object class also finds objects of the mail filter subclass.
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, GlobalObjectClientBean.NAME_ATTRIBUTE, name.toUpperCase(), true,
                sc.getClassObject(GlobalObjectClientBean.CLASS_NAME));
        assertEquals(1, found.length);
        assertEquals(filter.getId(), found[0].getId());
        assertEquals(0, sc.getSuperObjectByAttribute(sc, GlobalObjectClientBean.NAME_ATTRIBUTE, name.toUpperCase(), false,
                sc.getClassObject(GlobalObjectClientBean.CLASS_NAME)).length);
        // Existence check by class name and object name.
        assertTrue(sc.isObjectExistant(MailFilterObjectClientBean.CLASS_NAME, name));
        // Three conditions, one per entry of the parallel arrays: the name, the action 4 and a
        // create date compared with a time one minute ahead. The final two nulls pass no sort
        // attributes, and the test expects exactly the new filter.
        found = sc.getSuperObjectByAttributes(sc, sc.getClassObject(MailFilterObjectClientBean.CLASS_NAME),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, MailFilterObjectClientBean.ACTION_ATTRIBUTE, GlobalObjectClientBean.CREATEDATE_ATTRIBUTE },
                new Object[] { name, new Integer(4), new Date(System.currentTimeMillis() + 60000) }, new int[] { 0, 0, 1 },
                new boolean[] { false, false, false }, new int[] { 1, 1, 1 }, null, null);
        assertEquals(1, found.length);

        // Copies the reloaded filter under a new name; the copy is its own main object and carries
        // the stored parameter names "x".
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) reloaded.getDefinition(sc);
        def.setName(name + "_copy");
        MailFilterObjectClientBean copy = (MailFilterObjectClientBean) reloaded.copy(def);
        assertFalse(copy.getId().equals(reloaded.getId()));
        assertEquals(name + "_copy", copy.getName());
        assertEquals(copy.getId(), copy.getMainObject().getId());
        assertArrayEquals(new String[] { "x" }, copy.getActionParameterNames());

        // Each delete is given a new definition of the object's class, and afterwards a load by id
        // gives null.
        copy.delete(copy.getNewDefinition(sc));
        assertNull(sc.getGlobalObjectById(copy.getId()));
        reloaded.delete(reloaded.getNewDefinition(sc));
        assertNull(sc.getGlobalObjectById(filter.getId()));
    }

    /**
     * Creates b before a so that creation order differs from name order, then expects a first from
     * a search sorted by action parameter names and then by name. Neither filter sets parameter
     * names, so the name decides.
     */
    @Test
    public void searchSortedByArrayThenName() throws Exception {
        SessionController sc = session();
        String prefix = "sort" + System.currentTimeMillis() + "x";
        GlobalObjectClientBean b = newFilter(sc, prefix + "b");
        GlobalObjectClientBean a = newFilter(sc, prefix + "a");
        // The prefix holds the current time, so the pattern ending in % matches only the two
        // filters made here.
        SuperObjectClientBean[] found = sc.getSuperObjectByAttributes(sc, sc.getClassObject(MailFilterObjectClientBean.CLASS_NAME),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { prefix + "%" }, new int[] { 8 }, new boolean[] { false }, new int[] { 1 },
                new String[] { MailFilterObjectClientBean.ACTIONPARAMETERNAMES_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE }, new int[] { 2, 2 });
        assertEquals(2, found.length);
        assertEquals(a.getId(), found[0].getId());
        a.delete();
        b.delete();
    }

    /**
     * Puts two conditions on the name in one search: the first, on the prefix with %, matches both
     * filters; the second, with a's upper-cased name and a true flag, rules out a. Only b is
     * expected to remain.
     */
    @Test
    public void searchNotLikeIgnoringCase() throws Exception {
        SessionController sc = session();
        String prefix = "nlike" + System.currentTimeMillis() + "x";
        GlobalObjectClientBean a = newFilter(sc, prefix + "a");
        GlobalObjectClientBean b = newFilter(sc, prefix + "b");
        SuperObjectClientBean[] found = sc.getSuperObjectByAttributes(sc, sc.getClassObject(MailFilterObjectClientBean.CLASS_NAME),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { prefix + "%", (prefix + "a").toUpperCase() },
                new int[] { 8, 9 }, new boolean[] { false, true }, new int[] { 1, 1 }, null, null);
        assertEquals(1, found.length);
        assertEquals(b.getId(), found[0].getId());
        a.delete();
        b.delete();
    }

    /**
     * Creates a mail filter that has only a name, without setting the facade's transaction flag.
     */
    private GlobalObjectClientBean newFilter(SessionController sc, String name) throws Exception {
        MailFilterObjectSessionFacade facade = new MailFilterObjectSessionFacade(sc);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return facade.create();
    }

    /**
     * Subscribes to the create and update topics, creates and changes a filter, and checks that
     * the published messages carry the object's id and class name.
     */
    @Test
    public void createAndUpdateArePublished() throws Exception {
        SessionController sc = session();
        // The connection factory and the topics are looked up through EJBHomeHolder by their JNDI
        // names; the finally block closes the connection even when an assertion fails.
        TopicConnection connection = ((TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory")).createTopicConnection();
        try {
            TopicSession session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            TopicSubscriber created = session.createSubscriber((Topic) EJBHomeHolder.getHome("topic/createObjectListener"));
            TopicSubscriber updated = session.createSubscriber((Topic) EJBHomeHolder.getHome("topic/updateObjectListener"));
            // JMS does not deliver messages to subscribers until the connection is started. Both
            // subscribers exist before the filter is created, so the messages sent by the create
            // and the update are not missed.
            connection.start();
            MailFilterObjectSessionFacade facade = new MailFilterObjectSessionFacade(sc);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "event_" + System.currentTimeMillis());
            GlobalObjectClientBean filter = facade.create();
            // Waits at most five seconds for the create message.
            Message message = created.receive(5000);
            assertEquals(filter.getId(), message.getObjectProperty("value"));
            assertEquals("MAILFILTEROBJECT", message.getObjectProperty("className"));
            filter.setDescription("changed");
            message = updated.receive(5000);
            assertEquals(filter.getId(), message.getObjectProperty("value"));
            filter.delete();
        } finally {
            connection.close();
        }
    }

    /**
     * Creates a version object as an internal object from a definition whose attribute values are
     * wrapped in AttributeValue, and checks that it gets a create date. It is then found by
     * getInternalObjectById and by attribute search, but not by getGlobalObjectById.
     */
    @Test
    public void internalObjects() throws Exception {
        SessionController sc = session();
        String modul = "c1modul_" + System.currentTimeMillis();
        InternalObjectClientBeanDefinition def = new InternalObjectClientBeanDefinition(sc, VersionObjectClientBean.CLASS_NAME);
        def.setAttribute(VersionObjectClientBean.MODUL_ATTRIBUTE, AttributeValue.newAttributeValueObject(modul));
        def.setAttribute(VersionObjectClientBean.APPLICATIONVERSION_ATTRIBUTE, AttributeValue.newAttributeValueObject("1.0.0"));
        VersionObjectClientBean version = (VersionObjectClientBean) sc.createInternalObject(def);
        assertNotNull(version.getCreateDate());
        assertNull(sc.getGlobalObjectById(version.getId()));
        assertEquals(modul, ((VersionObjectClientBean) sc.getInternalObjectById(version.getId())).getModul());

        // The change to the application version is visible through a later attribute search on the
        // module name, which is unique because it holds the current time.
        version.setApplicationVersion("1.0.1");
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, modul, false,
                sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
        assertEquals(1, found.length);
        assertEquals("1.0.1", ((VersionObjectClientBean) found[0]).getApplicationVersion());
        // After deletion, loading it as an internal object gives null.
        version.delete();
        assertNull(sc.getInternalObjectById(version.getId()));
    }
}
