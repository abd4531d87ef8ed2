/*
 * Exercises the MetaDb property store of a running host through admin sessions from TestHost.
 * Tests that write build their own bundle or entry directly below MAIN_MODULE_MANAGEMENT. Each
 * such name ends in the current milliseconds, so repeated runs never meet an earlier run's
 * objects. Values are read back through the session's MetaDb instance as String arrays, addressed
 * by slash-separated paths. Writes go through session facades with a transaction (mostly via
 * createBundle and createEntry), through InstallUtil.parseDocument or through CryptKeyController.
 * MetaDbExtractor and MetaDbAccessorImpl are checked against the same store.
 */
package valdator.roi.metadb.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

/**
 * MetaDb against the started program: default entries of the install, entries created through
 * the facades, parseDocument and MetaDbExtractor.
 */
public class MetaDbTest {

    /**
     * Checks values present right after install. A lookup returns a String array. A missing key in
     * an existing bundle and a key in a missing bundle both give null rather than an exception.
     * listSimplePropertyEntry returns the entry names under a path, and listSimplePropertyBundle
     * returns the child bundle names.
     */
    @Test
    public void defaultValuesAreRead() throws Exception {
        SessionController sc = TestHost.adminSession();
        MetaDb metaDb = sc.getMetaDbInstance();
        assertArrayEquals(new String[] { "true" }, metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/textindexenabled"));
        assertArrayEquals(new String[] { "FILEOBJECT" }, metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/HistoryClassNames"));
        assertNull(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/NoSuchKey"));
        assertNull(metaDb.getSimplePropertyValue("NO_SUCH_BUNDLE/x/y"));
        assertTrue(Arrays.asList(metaDb.listSimplePropertyEntry("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory")).contains("MaxHistoryCounter"));
        assertTrue(Arrays.asList(metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata")).contains("indexer"));
        assertEquals(100, new valdator.roi.ejb.common.LuceneProperties(sc).getMaxDocumentsByTransaction());
        assertEquals("DOCUMENTTEXTOBJECT", new valdator.roi.ejb.common.RoiPropertiesMetaDb(sc).getClassnameNotToTextindex());
        sc.disconnect();
    }

    /**
     * A bundle created by the facade is addressed as MAIN_MODULE_MANAGEMENT plus its name. An
     * entry set with STRINGVALUE reads back as a one-element array, while one set with
     * STRINGARRAYVALUE reads back as the whole array. The listing returns Key before List, in that
     * exact order.
     */
    @Test
    public void entryCreatedThroughFacadeIsRead() throws Exception {
        SessionController sc = TestHost.adminSession();
        // The timestamp keeps the bundle new on every run, because a second entry of an existing
        // name is refused, as the end of this test shows.
        String bundleName = "FacadeTest" + System.currentTimeMillis();
        FolderObjectClientBean bundle = createBundle(sc, bundleName);

        GlobalObjectClientBean entry = createEntry(sc, bundle, "Key", "value 1");
        MetaDbPropertyEntryObjectSessionFacade arrayFacade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        arrayFacade.setWithTransaction(true);
        arrayFacade.setDestinationFolder(bundle);
        arrayFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "List");
        arrayFacade.setAttribute("STRINGARRAYVALUE", new String[] { "a", "b" });
        // Array entries get 64 here and in the parameter test, while the createEntry helper gives
        // single-value entries 1.
        arrayFacade.setAttribute("ENTRYDATATYPE", new Long(64L));
        arrayFacade.create();

        MetaDb metaDb = sc.getMetaDbInstance();
        String key = "MAIN_MODULE_MANAGEMENT/" + bundleName;
        assertArrayEquals(new String[] { "value 1" }, metaDb.getSimplePropertyValue(key + "/Key"));
        assertArrayEquals(new String[] { "a", "b" }, metaDb.getSimplePropertyValue(key + "/List"));
        assertEquals(Arrays.asList(new String[] { "Key", "List" }), Arrays.asList(metaDb.listSimplePropertyEntry(key)));

        MetaDbPropertyEntryObjectSessionFacade updateFacade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        updateFacade.setWithTransaction(true);
        // With setGlobalObject instead of setDestinationFolder the facade works on the existing
        // entry, so update() changes it in place and the bundle still holds one Key.
        updateFacade.setGlobalObject(entry);
        updateFacade.setAttribute("STRINGVALUE", "value 2");
        updateFacade.update();
        assertArrayEquals(new String[] { "value 2" }, metaDb.getSimplePropertyValue(key + "/Key", true));

        // fail() throws an AssertionError, which this catch does not take. So the test only passes
        // if create itself throws a RoiException whose error key is NotAllowed.
        try {
            createEntry(sc, bundle, "Key", "again");
            fail("a second entry of the same name was added");
        } catch (valdator.roi.exception.RoiException expected) {
            assertEquals("valdator.roi.remote.exception.NotAllowed", expected.getErrorKey());
        }
        sc.disconnect();
    }

    /**
     * getParameterHash pairs the ParameterNames array with the ParameterValues array by position
     * and maps a name without a value to the empty string. After the first pass only names exist,
     * so A and B both map to empty. After the second pass the values array is {1}, so A maps to 1
     * while B, at index 1, still has no value.
     */
    @Test
    public void parameterHashGivesNamesWithoutValuesAnEmptyValue() throws Throwable {
        SessionController sc = TestHost.adminSession();
        String bundleName = "ParamTest" + System.currentTimeMillis();
        FolderObjectClientBean bundle = createBundle(sc, bundleName);
        String[][] entries = { { "ParameterNames", "A", "B" }, { "ParameterValues", "1" } };
        for (int i = 0; i < entries.length; i++) {
            MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
            facade.setWithTransaction(true);
            facade.setDestinationFolder(bundle);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, entries[i][0]);
            // Dropping cell 0, the entry name, turns {ParameterNames, A, B} into the stored {A, B}
            // and {ParameterValues, 1} into {1}.
            facade.setAttribute("STRINGARRAYVALUE", Arrays.copyOfRange(entries[i], 1, entries[i].length));
            facade.setAttribute("ENTRYDATATYPE", new Long(64L));
            facade.create();
            java.util.Hashtable params = sc.getMetaDbInstance().getParameterHash("MAIN_MODULE_MANAGEMENT/" + bundleName, true);
            assertEquals(i == 0 ? "" : "1", params.get("A"));
            assertEquals("", params.get("B"));
        }
        sc.disconnect();
    }

    /**
     * The first document makes a bundle with the entry Port below the path given in its path
     * attribute. The second document names only Port, with an absolute path into that bundle.
     * Since Port already exists there, its STRINGVALUE becomes 993 instead of a second entry being
     * added, which the final count of one entry checks.
     */
    @Test
    public void parseDocumentCreatesAndUpdates() throws Exception {
        SessionController sc = TestHost.adminSession();
        String bundleName = "ParseTest" + System.currentTimeMillis();
        File xml = File.createTempFile("metadb", ".xml");
        xml.deleteOnExit();
        write(xml, "<Objects><Object class=\"METADBPROPERTYBUNDLEOBJECT\" name=\"" + bundleName + "\" path=\"MAIN_MODULE_MANAGEMENT\">"
                + "<Object class=\"METADBPROPERTYENTRYOBJECT\" name=\"Port\"><Attribute name=\"ENTRYDATATYPE\">1</Attribute>"
                + "<Attribute name=\"STRINGVALUE\">143</Attribute></Object></Object></Objects>");
        new InstallUtil().parseDocument(sc, MetaDbUtils.METADB_ROOT, "", xml.getPath());
        String key = "MAIN_MODULE_MANAGEMENT/" + bundleName + "/Port";
        assertArrayEquals(new String[] { "143" }, sc.getMetaDbInstance().getSimplePropertyValue(key, true));

        write(xml, "<Objects><Object class=\"METADBPROPERTYENTRYOBJECT\" name=\"Port\" path=\"/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/" + bundleName + "\">"
                + "<Attribute name=\"STRINGVALUE\">993</Attribute></Object></Objects>");
        // /DummyFolder is passed as root on purpose: the object carries its own absolute path, so
        // the entry must be found through that path and not through the root argument.
        new InstallUtil().parseDocument(sc, "/DummyFolder", "", xml.getPath());
        assertArrayEquals(new String[] { "993" }, sc.getMetaDbInstance().getSimplePropertyValue(key, true));
        assertEquals(1, sc.getMetaDbInstance().listSimplePropertyEntry("MAIN_MODULE_MANAGEMENT/" + bundleName, true).length);
        sc.disconnect();
    }

    /**
     * The dump prints each bundle on the given path from the top, one per line, with one pipe per
     * depth level and the mark (B), then a dashed separator. After that come the entries as
     * name=value with the mark (E). Here changeHistory sits at depth three, so its entries carry
     * four pipes.
     */
    @Test
    public void extractorDumpsBundle() throws Exception {
        TestHost.boot();
        String user = System.getProperty("valdator.roi.admin.User");
        String password = System.getProperty("valdator.roi.admin.Password");
        // With null as the last argument the dump comes back as the string from extract().
        String dump = new MetaDbExtractor(user, password, "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory", null).extract();
        assertTrue(dump, dump.startsWith("MAIN_MODULE_MANAGEMENT (B)\n|roi (B)\n||control (B)\n|||changeHistory (B)\n--------------------\n"));
        assertTrue(dump, dump.contains("\n||||MaxHistoryCounter=10 (E)\n"));
        assertTrue(dump, dump.contains("\n||||HistoryClassNames=FILEOBJECT (E)\n"));

        File out = File.createTempFile("metadb", ".txt");
        out.deleteOnExit();
        // main takes user, password, path and an output file, and writes the dump into that file.
        MetaDbExtractor.main(new String[] { user, password, "MAIN_MODULE_MANAGEMENT/textindexservice", out.getPath() });
        String text = new StringUtils().streamToString(new java.io.FileInputStream(out));
        // The path ends at textindexservice (depth one), yet its sub-bundle control appears at
        // depth two and control's entry at depth three, so the dump descends into bundles below
        // the given path.
        assertTrue(text, text.contains("\n||control (B)\n|||textindexenabled=true (E)\n"));
    }

    @Test
    public void extractorMainPrintsWithoutOutputFile() throws Exception {
        TestHost.boot();
        // System.out is swapped for a buffer so the printed dump can be checked, and put back in
        // finally so a throwing main does not leave later tests printing into the buffer.
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(out, true));
        try {
            MetaDbExtractor.main(new String[] { System.getProperty("valdator.roi.admin.User"), System.getProperty("valdator.roi.admin.Password"),
                    "MAIN_MODULE_MANAGEMENT/roi/control/dbsettings" });
        } finally {
            System.setOut(console);
        }
        // Without an output file main prints to System.out. The output ends right after one entry
        // line, so dbsettings holds the single entry TotalDbSize and nothing follows it.
        assertTrue(out.toString(), out.toString().endsWith("--------------------\n||||TotalDbSize=0 (E)\n"));
    }

    /**
     * getPropertyChanges returns null when nothing changed since the last call and {all} when
     * something did, and it reports a change only once: the next call after a report gives null
     * again. The pauses of just over two seconds come before calls whose result must reflect only
     * what happens after them.
     */
    @Test
    public void accessorReportsChanges() throws Exception {
        SessionController sc = TestHost.adminSession();
        valdator.agceptit.metadb.client.common.MetaDbEnvironment env = new valdator.agceptit.metadb.client.common.MetaDbEnvironment();
        env.setParameter(MetaDbAccessorImpl.SESSIONCONTROLLER_PARAMETER, sc);
        MetaDbAccessorImpl accessor = new MetaDbAccessorImpl();
        accessor.connect(env);
        // earlier changes of other tests may still be reported once
        Thread.sleep(2100);
        // The result is ignored on purpose; this call only drains any change still pending so that
        // the next one can be asserted null.
        accessor.getPropertyChanges(env);
        assertNull(accessor.getPropertyChanges(env));

        FolderObjectClientBean parent = (FolderObjectClientBean) sc.findGlobalObjectByPath(MetaDbUtils.METADB_ROOT + "/MAIN_MODULE_MANAGEMENT");
        GlobalObjectClientBean entry = createEntry(sc, parent, "ChangeTest" + System.currentTimeMillis(), "1");
        // Creating a single entry is reported as the one value all, without the entry's name.
        assertArrayEquals(new String[] { "all" }, accessor.getPropertyChanges(env));
        assertNull(accessor.getPropertyChanges(env));

        // Same pause as before the first reads, so the update below is reported on its own.
        Thread.sleep(2100);
        MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setGlobalObject(entry);
        facade.setAttribute("STRINGVALUE", "2");
        facade.update();
        assertArrayEquals(new String[] { "all" }, accessor.getPropertyChanges(env));
        sc.disconnect();
    }

    /**
     * createCryptKeyPair makes a key pair named metadb, which setEncryptedValue uses. The stored
     * MetaDb value must differ from the plain text, and unencrypt with the same key name and
     * privilege must give the plain text back.
     */
    @Test
    public void encryptedValueIsStoredEncrypted() throws Exception {
        SessionController sc = TestHost.adminSession();
        // Grants crypt privilege unconditionally, which both the key creation and the unencrypt
        // call below are given.
        valdator.roi.ejb.common.CryptKeyAuthInterface privileged = new valdator.roi.ejb.common.CryptKeyAuthInterface() {
            public boolean isPrivilegedForCrypting() {
                return true;
            }
        };
        valdator.roi.ejb.common.CryptKeyController cryptKeyController = new valdator.roi.ejb.common.CryptKeyController();
        cryptKeyController.createCryptKeyPair("metadb", privileged, sc);
        FolderObjectClientBean parent = (FolderObjectClientBean) sc.findGlobalObjectByPath(MetaDbUtils.METADB_ROOT + "/MAIN_MODULE_MANAGEMENT");
        String name = "Secret" + System.currentTimeMillis();
        MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setEncryptedValue("changeit");
        facade.create();
        String[] stored = sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/" + name);
        assertTrue(!stored[0].equals("changeit"));
        assertEquals("changeit", cryptKeyController.unencrypt(stored[0], "metadb", privileged, sc));
        sc.disconnect();
    }

    /**
     * Creates a property bundle directly below MAIN_MODULE_MANAGEMENT in the MetaDb root and
     * returns it as a folder, so entries can be created inside it through setDestinationFolder.
     */
    private FolderObjectClientBean createBundle(SessionController sc, String bundleName) throws Exception {
        FolderObjectClientBean parent = (FolderObjectClientBean) sc.findGlobalObjectByPath(MetaDbUtils.METADB_ROOT + "/MAIN_MODULE_MANAGEMENT");
        MetaDbPropertyBundleObjectSessionFacade bundleFacade = new MetaDbPropertyBundleObjectSessionFacade(sc);
        bundleFacade.setWithTransaction(true);
        bundleFacade.setDestinationFolder(parent);
        bundleFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, bundleName);
        return (FolderObjectClientBean) bundleFacade.create();
    }

    /**
     * Creates a single-value entry with data type 1 and returns it for later updates. In a bundle
     * that already holds the name, create throws a RoiException with the NotAllowed key.
     */
    private GlobalObjectClientBean createEntry(SessionController sc, FolderObjectClientBean bundle, String name, String value) throws Exception {
        MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(bundle);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, value);
        facade.setAttribute(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ATTRIBUTE, new Long(1L));
        return facade.create();
    }

    /**
     * FileOutputStream without append truncates, so each call replaces the earlier document. The
     * declaration names UTF-8 and the bytes are UTF-8 so both agree, and the stream is closed in
     * finally even if the write fails.
     */
    private void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
