/*
 * Runs only when valdator.roi.mysql.Url is set. It points the database URL and interface
 * properties at that database and MySqlDatabaseImpl before TestHost opens the admin session, so
 * the install runs there. It then checks the stored database name, the id given to the Private
 * ACL, and a round trip of a folder and a file of 70000 bytes. The file is read back by id and by
 * path, with its content compared byte for byte.
 */
package valdator.roi.ejb.database.mysql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.Assume;
import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The start on MariaDB with MySqlDatabaseImpl (database of the System property
 * valdator.roi.mysql.Url, run in a JVM of its own by the surefire execution "mysql"): install,
 * then a folder and a file with content, read back by id and by path.
 */
public class MySqlDatabaseImplTest {

    @Test
    public void installThenFolderAndFileWithContentReadBackByIdAndPath() throws Exception {
        String url = System.getProperty("valdator.roi.mysql.Url");
        // Assume skips the test instead of failing it when no URL is given or the URL is empty.
        Assume.assumeTrue(url != null && url.length() > 0);
        // Both properties have to be set before TestHost.adminSession below, since that call
        // starts the host that reads them.
        System.setProperty("valdator.roi.database.Url", url);
        System.setProperty("valdator.roi.database.Interface", MySqlDatabaseImpl.class.getName());
        SessionController sc = TestHost.adminSession();
        ConnectionUtils cu = new ConnectionUtils(sc);
        try {
            // The only value of interest is NGFSDBNAME from the first row of NGFSDB, which must
            // read mysql.
            ResultSet rs = cu.getConnection().createStatement().executeQuery("select NGFSDBNAME from NGFSDB");
            rs.next();
            assertEquals("mysql", rs.getString(1));
        } finally {
            cu.closeConnection();
        }
        // the ids of the install go on above the ACL "Private" (12000)
        assertEquals(12000L, sc.getAclByName("Private").getId().longValue());

        String path = "/valdator/roi/Files/mysql" + System.currentTimeMillis();
        FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath(path);
        // New ids continue above 12000, so the folder's id must be greater than that.
        assertTrue(folder.getId().longValue() > 12000L);
        byte[] content = new byte[70000];
        // Seed 1 makes the 70000 bytes the same on every run, so a failure can be repeated.
        new Random(1).nextBytes(content);
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(folder);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "data.bin");
        facade.setContentStream(new ByteArrayInputStream(content));
        // The facade creates the file in its own transaction, with the content taken from the
        // stream.
        FileObjectClientBean file = (FileObjectClientBean) facade.create();

        FileObjectClientBean byId = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
        assertEquals("data.bin", byId.getName());
        // getAllFolderPath must hold exactly one path: the new folder followed by the file's name.
        assertArrayEquals(new String[] { path + "/data.bin" }, byId.getAllFolderPath());
        assertArrayEquals(content, new StringUtils().streamToByteArray(byId.getContentStream()));
        assertEquals(file.getId(), sc.findGlobalObjectByPath(path + "/data.bin").getId());
        // Path lookup must resolve the folder as well as the file to the ids returned at creation.
        assertEquals(folder.getId(), sc.findGlobalObjectByPath(path).getId());
        sc.disconnect();
    }
}
