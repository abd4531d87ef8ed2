package valdator.roi.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import valdator.autoupdate.common.DatabaseTools;
import valdator.host.TestHost;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

/**
 * The start installs the database (tables, metadata, migrations, initial data); a second
 * install changes nothing.
 */
public class InstallUtilTest {

    /** Tables of the metadata, the install and the migrations: their rows must not change. */
    private static final String[] TABLES = {"DATABASEOBJECT", "CLASSOBJECT", "ATTRIBUTEOBJECT", "VERSIONOBJECT",
        "NGFSDB", "TOPATHINDEX", "TOTEXTINDEX1", "TOTEXTINDEX2", "GLOBALOBJECT", "ACLUSERTABLE", "ROICREDENTIALMANAGER"};

    @Test
    public void installGivesMetadataTablesAndMigrationsAndASecondRunChangesNothing() throws Exception {
        TestHost.boot();
        InstallUtil.installDatabase();
        ConnectionUtils cu = new ConnectionUtils(null);
        try {
            Connection conn = cu.getConnection();
            assertEquals("postgresql", string(conn, "select NGFSDBNAME from NGFSDB"));

            // metadata: classes with their superclass and client bean, attributes with their column
            assertEquals("0", string(conn, "select c.SUPERCLASS from DATABASEOBJECT d, CLASSOBJECT c where d.ID = c.ID and d.NAME = 'GLOBALOBJECT'"));
            assertEquals("valdator.roi.ejb.client.beans.FolderObjectClientBean",
                string(conn, "select c.CLIENTBEAN from DATABASEOBJECT d, CLASSOBJECT c where d.ID = c.ID and d.NAME = 'FOLDEROBJECT'"));
            assertEquals("GLOBALOBJECT", string(conn, "select s.NAME from DATABASEOBJECT d, CLASSOBJECT c, DATABASEOBJECT s"
                + " where d.ID = c.ID and c.SUPERCLASS = s.ID and d.NAME = 'FOLDEROBJECT'"));
            assertEquals("ACLID", attributeColumn(conn, "GLOBALOBJECT", ""));
            assertEquals("STRING", string(conn, "select a.DATATYPE from DATABASEOBJECT d, ATTRIBUTEOBJECT a, DATABASEOBJECT c"
                + " where d.ID = a.ID and a.CLASS = c.ID and c.NAME = 'FOLDEROBJECT' and d.NAME = 'AREANAME'"));
            DatabaseTools dbTools = new DatabaseTools();
            long classObjectId = dbTools.getClassIdFromClassName("CLASSOBJECT");
            assertEquals(String.valueOf(classObjectId), string(conn, "select CLASSID from DATABASEOBJECT where NAME = 'CLASSOBJECT'"));
            assertEquals(String.valueOf(dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT")),
                string(conn, "select d.CLASSID from DATABASEOBJECT d, ATTRIBUTEOBJECT a where d.ID = a.ID and d.NAME = 'AREANAME'"));

            // class tables and the other tables
            List columns = columns(conn, "globalobject");
            assertTrue(columns.contains("aclid"));
            assertTrue(columns.contains("classid"));
            assertTrue(columns(conn, "folderobject").contains("areaname"));
            String[] tables = {"aclobjecttable", "aclusertable", "acluserrevoke", "avstringarray", "eventassistance", "totextindex",
                "index_document_t", "fprcycle", "cryptkeys", "cryptkeyclasses", "roicredentialmanager", "sessioninfoobject", "directoryuserobject"};
            for (int i = 0; i < tables.length; i++) {
                assertFalse(tables[i], columns(conn, tables[i]).isEmpty());
            }

            // the migrations ran, each once
            assertFalse(columns(conn, "topathindex").isEmpty());
            assertFalse(columns(conn, "totextindex1").isEmpty());
            assertTrue(columns(conn, "mailobject").contains("deleted"));
            assertEquals("DELETED", attributeColumn(conn, "MAILOBJECT", "DELETED"));
            assertTrue(columns(conn, "relationobject").contains("filterflag"));
            assertEquals("FILTERDATE", attributeColumn(conn, "RELATIONOBJECT", "FILTERDATE"));
            assertTrue(columns(conn, "d4waddress").contains("additionalname2"));
            assertNotNull(string(conn, "select indexname from pg_indexes where indexname = 'mo_rfc822messageid_idx'"));
            assertEquals("4.7.0", string(conn, "select APPLICATIONVERSION from VERSIONOBJECT where MODUL = 'royimodule_database'"));
            assertEquals("4.1.7", string(conn, "select APPLICATIONVERSION from VERSIONOBJECT where MODUL = 'addressmodule_database'"));
            assertEquals("1", string(conn, "select count(*) from ATTRIBUTEOBJECT where DATABASEOBJECTNAME = 'FILTERFLAG'"));

            // initial data: folders, ACLs, the system user and the administrator
            SessionController sc = TestHost.adminSession();
            try {
                assertTrue(sc.isAdminEnabled());
                String[] paths = {"/valdator/roi/Files", "/valdator/roi/Administration/User", "/valdator/roi/Administration/Group",
                    "/valdator/roi/Administration/Role", "/valdator/ngos/MetaDb", "/Home", "/DummyFolder"};
                for (int i = 0; i < paths.length; i++) {
                    GlobalObjectClientBean folder = sc.findGlobalObjectByPath(paths[i]);
                    assertTrue(paths[i], folder instanceof FolderObjectClientBean);
                    assertEquals("Public", folder.getAcl().getName());
                }
                assertEquals("Files", ((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files")).getAreaName());
                AccessControlListObjectClientBean privateAcl = sc.getAclByName("Private");
                assertEquals(12000L, privateAcl.getId().longValue());
                assertEquals("/valdator/roi/Administration/Role/Private", privateAcl.getAnyFolderPath());
                assertEquals(String.valueOf(GlobalObjectEJB.ALL_RIGHTS), string(conn, "select RIGHTS from ACLUSERTABLE where ACLID = 12000 and USERID = 0"));
                assertEquals("1", string(conn, "select count(*) from ACLUSERTABLE where ACLID = 12000"));
                assertEquals("1", string(conn, "select RIGHTS from ACLUSERTABLE where ACLID = " + sc.getAclByName("Public").getId() + " and USERID = 999"));
                DirectoryUserObjectClientBean system = sc.getUserByName(System.getProperty("valdator.roi.system.User"));
                assertEquals("/valdator/roi/Administration/User/" + system.getName(), system.getAnyFolderPath());
                assertEquals(system.getId(), system.getCreator().getId());
                assertEquals(sc.getLoginUser().getId(), sc.getUserByName(System.getProperty("valdator.roi.admin.User")).getId());
                assertEquals("/valdator/roi/Administration/User/" + sc.getLoginUser().getName(), sc.getLoginUser().getAnyFolderPath());
            } finally {
                sc.disconnect();
            }

            String before = snapshot(conn);
            cu.closeConnection();
            InstallUtil.installDatabase();
            conn = cu.getConnection();
            assertEquals(before, snapshot(conn));
        } finally {
            cu.closeConnection();
        }
    }

    private String attributeColumn(Connection conn, String className, String attributeName) throws Exception {
        return string(conn, "select a.DATABASEOBJECTNAME from DATABASEOBJECT d, ATTRIBUTEOBJECT a, DATABASEOBJECT c"
            + " where d.ID = a.ID and a.CLASS = c.ID and c.NAME = '" + className + "' and d.NAME = '" + attributeName + "'");
    }

    /** Row counts of TABLES, the tables and their columns. */
    private String snapshot(Connection conn) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < TABLES.length; i++) {
            sb.append(TABLES[i]).append('=').append(string(conn, "select count(*) from " + TABLES[i])).append('\n');
        }
        sb.append(string(conn, "select string_agg(table_name || '.' || column_name, ',' order by table_name, column_name)"
            + " from information_schema.columns where table_schema = 'public'"));
        return sb.toString();
    }

    private List columns(Connection conn, String table) throws Exception {
        Statement stmt = conn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery("select column_name from information_schema.columns where table_schema = 'public' and table_name = '"
                + table + "'");
            List columns = new ArrayList();
            while (rs.next()) {
                columns.add(rs.getString(1));
            }
            return columns;
        } finally {
            stmt.close();
        }
    }

    private String string(Connection conn, String sql) throws Exception {
        Statement stmt = conn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            stmt.close();
        }
    }
}
