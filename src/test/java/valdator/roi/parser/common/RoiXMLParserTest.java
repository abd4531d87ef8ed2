/*
 * Covers object-import XML, from parsing it into a tree to creating and updating the objects it
 * describes. importXml turns XML text into a ParserObject tree with RoiXMLParser and passes that
 * tree to CreateRoiObjectsFromParseObject. setMetaDbEntries builds such XML to write MetaDb
 * entries, and removeMetaDbGroup deletes them again. The other test classes reuse the pair to
 * register a content task for a file extension before an upload and to drop it afterwards. The
 * tests check the parsed tree without a session, creation and update with an admin session, and
 * the task run when a file with the registered extension is stored.
 */
package valdator.roi.parser.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Object-import XML read by RoiXMLParser and created by CreateRoiObjectsFromParseObject, directly
 * and as the content task of an uploaded .xml file (ContentTaskXmlConverter).
 */
public class RoiXMLParserTest {

    /** Creates the objects of the XML text (top-level objects need an absolute path). */
    public static void importXml(SessionController sc, String xml) throws Exception {
        RoiXMLParser parser = new RoiXMLParser(sc);
        // The text is turned into UTF-8 bytes because the parser reads its document from a stream;
        // setDocument must be called before parse.
        parser.setDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // parse returns a root for the Objects element whose children are the top-level Object
        // elements, as the first test checks; create then builds them in the session.
        new CreateRoiObjectsFromParseObject(sc).create(parser.parse());
    }

    /** Sets string entries of the MetaDb group below MAIN_MODULE_MANAGEMENT (e.g. "roi/control/changeHistory"). */
    public static void setMetaDbEntries(SessionController sc, String groupPath, String[] names, String[] values) throws Exception {
        // Only this outer object carries an absolute path; every nested Object element is placed
        // below its parent, so the groups and entries need no path of their own.
        StringBuffer xml = new StringBuffer("<Objects><Object class=\"METADBPROPERTYBUNDLEOBJECT\" name=\"MAIN_MODULE_MANAGEMENT\" path=\"/valdator/ngos/MetaDb\">");
        // Each path segment becomes one nested bundle; "roi/control/contenttask/AImportTest" opens
        // four nested Object elements below MAIN_MODULE_MANAGEMENT.
        String[] groups = groupPath.split("/");
        for (int i = 0; i < groups.length; i++) {
            xml.append("<Object class=\"METADBPROPERTYBUNDLEOBJECT\" name=\"").append(groups[i]).append("\">");
        }
        // Names and values are paired by index, so values must be at least as long as names.
        for (int i = 0; i < names.length; i++) {
            // Each entry gets ENTRYDATATYPE 1 and its text in STRINGVALUE; the value goes through
            // encodeHtml before it is placed in the XML text.
            xml.append("<Object class=\"METADBPROPERTYENTRYOBJECT\" name=\"").append(names[i]).append("\">")
                    .append("<Attribute name=\"ENTRYDATATYPE\">1</Attribute><Attribute name=\"STRINGVALUE\">")
                    .append(new StringUtils().encodeHtml(values[i])).append("</Attribute></Object>");
        }
        // One closing tag for each group opened above keeps the nesting balanced; the append after
        // the loop closes MAIN_MODULE_MANAGEMENT and the root.
        for (int i = 0; i < groups.length; i++) {
            xml.append("</Object>");
        }
        xml.append("</Object></Objects>");
        importXml(sc, xml.toString());
    }

    /** Removes a MetaDb group made by setMetaDbEntries, with its entries. */
    public static void removeMetaDbGroup(SessionController sc, String groupPath) throws Exception {
        // Uses the same path that setMetaDbEntries built; if the group is missing, the lookup
        // gives null and the method does nothing.
        FolderObjectClientBean group = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/" + groupPath);
        if (group != null) {
            GlobalObjectClientBean[] items = group.getItems();
            // Items are deleted before the group itself, and the null check allows a group without
            // items. Only the leaf group goes; the outer groups such as roi and control stay in
            // place.
            for (int i = 0; items != null && i < items.length; i++) {
                items[i].delete();
            }
            group.delete();
        }
    }

    @Test
    public void parseReadsObjectsAttributesAndContent() throws Exception {
        String xml = "<Objects><Object class=\"FOLDEROBJECT\" name=\"F\" path=\"/valdator/roi/Files\" acl=\"Public\">"
                + "<Attribute name=\"DESCRIPTION\">d</Attribute>"
                + "<Object class=\"FILEOBJECT\" name=\"a.txt\"><Attribute name=\"X\"><Value>1</Value><Value>2</Value></Attribute>"
                + "<Content>text</Content></Object></Object></Objects>";
        // A null session is enough here because only parsing runs and no object is created.
        RoiXMLParser parser = new RoiXMLParser(null);
        parser.setDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ParserObject root = parser.parse();
        // The root stands for the Objects element itself, so it has no class name, and the single
        // top-level Object is its only child.
        assertNull(root.getClassName());
        assertEquals(1, root.getChildren().length);
        ParserObject folder = root.getChildren()[0];
        assertEquals("FOLDEROBJECT", folder.getClassName());
        assertEquals("F", folder.getName());
        assertEquals("/valdator/roi/Files", folder.getPath());
        assertEquals("Public", folder.getAcl());
        assertEquals("DESCRIPTION", folder.getAttributes()[0].getName());
        assertEquals("d", folder.getAttributes()[0].getText());
        // An attribute with plain text has getText and null values; one with Value elements gives
        // a values array in document order instead, as checked for X below.
        assertNull(folder.getAttributes()[0].getValues());
        ParserObject file = folder.getChildren()[0];
        // The nested file has no path attribute; its place comes from the enclosing folder.
        assertNull(file.getPath());
        assertEquals("text", file.getContent());
        assertEquals(2, file.getAttributes()[0].getValues().length);
        assertEquals("2", file.getAttributes()[0].getValues()[1]);
    }

    @Test
    public void objectsAreCreatedAndUpdated() throws Exception {
        SessionController sc = TestHost.adminSession();
        // The time stamp makes the name unique, so repeated runs against the same host never meet
        // an existing folder.
        String name = "Import_" + System.currentTimeMillis();
        importXml(sc, "<Objects><Object class=\"FOLDEROBJECT\" name=\"" + name + "\" path=\"/valdator/roi/Files\">"
                + "<Attribute name=\"DESCRIPTION\">first</Attribute>"
                + "<Object class=\"FILEOBJECT\" name=\"a.txt\"><Content>hello</Content></Object></Object></Objects>");
        GlobalObjectClientBean folder = sc.findGlobalObjectByPath("/valdator/roi/Files/" + name);
        assertNotNull(folder);
        assertEquals("first", folder.getDescription());
        FileObjectClientBean file = (FileObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files/" + name + "/a.txt");
        assertNotNull(file);
        assertEquals("hello", new StringUtils().streamToString(file.getContentStream()));

        // A second import with the same name and path updates the existing folder instead of
        // adding one: the id stays the same and only DESCRIPTION changes.
        importXml(sc, "<Objects><Object class=\"FOLDEROBJECT\" name=\"" + name + "\" path=\"/valdator/roi/Files\">"
                + "<Attribute name=\"DESCRIPTION\">second</Attribute></Object></Objects>");
        GlobalObjectClientBean again = sc.findGlobalObjectByPath("/valdator/roi/Files/" + name);
        assertEquals(folder.getId(), again.getId());
        assertEquals("second", again.getDescription());

        String extension = "x" + System.currentTimeMillis();
        // key="EXTENSION" names the attribute by which an existing format object is matched. Two
        // imports with the same extension and different MIMETYPE values, filled in through %s,
        // must therefore leave one object carrying the second mime type.
        String format = "<Objects><Object class=\"FORMATOBJECT\" key=\"EXTENSION\"><Attribute name=\"NAME\">Test</Attribute>"
                + "<Attribute name=\"EXTENSION\">" + extension + "</Attribute><Attribute name=\"MIMETYPE\">%s</Attribute>"
                + "<Attribute name=\"TABLENAME\">CONTENTBINARY</Attribute><Attribute name=\"ISINDEXED\">false</Attribute></Object></Objects>";
        importXml(sc, String.format(format, "application/x-first"));
        importXml(sc, String.format(format, "application/x-second"));
        // Searching by EXTENSION shows that the second import did not add a second format object.
        SuperObjectClientBean[] formats = sc.getSuperObjectByAttribute(sc, "EXTENSION", extension, false, sc.getClassObject("FORMATOBJECT"));
        assertEquals(1, formats.length);
        assertEquals("application/x-second", ((FormatObjectClientBean) formats[0]).getMimeType());
        sc.disconnect();
    }

    @Test
    public void uploadedXmlCreatesItsObjectsInItsFolder() throws Exception {
        SessionController sc = TestHost.adminSession();
        // Registers ContentTaskXmlConverter for names ending in ".import.xml", in a MetaDb group
        // used only by this test.
        setMetaDbEntries(sc, "roi/control/contenttask/AImportTest", new String[] { "Extension", "Class" },
                new String[] { ".import.xml", "valdator.roi.ejb.common.ContentTaskXmlConverter" });
        // The upload runs in a session of its own, opened after the entries were written.
        sc.disconnect();
        // The finally block removes the registration even when the upload assertions fail, so it
        // does not remain on the host for later tests.
        try {
            uploadXml();
        } finally {
            sc = TestHost.adminSession();
            removeMetaDbGroup(sc, "roi/control/contenttask/AImportTest");
            assertNull(sc.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/contenttask/AImportTest"));
            sc.disconnect();
        }
    }

    private void uploadXml() throws Exception {
        SessionController sc = TestHost.adminSession();

        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FolderObjectSessionFacade folderFacade = new FolderObjectSessionFacade(sc);
        folderFacade.setWithTransaction(true);
        folderFacade.setDestinationFolder(files);
        folderFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "XmlTask_" + System.currentTimeMillis());
        // A fresh folder keeps the objects created by the task apart from those of other runs.
        FolderObjectClientBean folder = (FolderObjectClientBean) folderFacade.create();

        FileObjectSessionFacade fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        fileFacade.setDestinationFolder(folder);
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "objects.import.xml");
        // The name ends with the registered extension, so storing the file runs the task. The
        // object in its XML has no path and is created in the folder of the uploaded file, as
        // checked below.
        fileFacade.setContentStream(new ByteArrayInputStream(("<Objects><Object class=\"FILEOBJECT\" name=\"created.txt\">"
                + "<Content>created by the task</Content></Object></Objects>").getBytes("UTF-8")));
        fileFacade.create();

        FileObjectClientBean created = (FileObjectClientBean) folder.getItem("created.txt");
        assertNotNull(created);
        assertEquals("created by the task", new StringUtils().streamToString(created.getContentStream()));
        // A successful run leaves no error file; its name would be "." plus the uploaded file name
        // plus ".parseError.txt".
        assertNull(folder.getItem(".objects.import.xml.parseError.txt"));

        fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        fileFacade.setDestinationFolder(folder);
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "broken.import.xml");
        // An unknown class makes the import fail; the task then stores an error file next to the
        // upload, and that file's text names the class.
        fileFacade.setContentStream(new ByteArrayInputStream("<Objects><Object class=\"NOSUCHCLASS\" name=\"x\"/></Objects>".getBytes("UTF-8")));
        fileFacade.create();
        FileObjectClientBean error = (FileObjectClientBean) folder.getItem(".broken.import.xml.parseError.txt");
        assertNotNull(error);
        assertTrue(new StringUtils().streamToString(error.getContentStream()).indexOf("NOSUCHCLASS") >= 0);
        sc.disconnect();
    }
}
