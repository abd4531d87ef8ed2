/*
 * Creates a nested folder path under a fresh base and checks that asking again returns the same
 * folder. It then moves the innermost folder and checks its new path.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

/**
 * Paths created on demand and objects moved between folders.
 */
public class RoiFileSystemTest {

    @Test
    public void createFullpathThenMove() throws Exception {
        SessionController sc = TestHost.adminSession();
        String base = "/valdator/roi/Files/rfs" + System.currentTimeMillis();
        RoiFileSystem rfs = new RoiFileSystem(sc);
        FolderObjectClientBean target = rfs.createFullpath(base + "/a/b");
        assertArrayEquals(new String[] { base + "/a/b" }, target.getAllFolderPath());
        // A second call for the same path creates nothing and returns the existing folder.
        assertEquals(target.getId(), rfs.createFullpath(base + "/a/b").getId());

        FolderObjectClientBean other = rfs.createFullpath(base + "/c");
        FolderObjectClientBean a = (FolderObjectClientBean) sc.findGlobalObjectByPath(base + "/a");
        // Folder a is the source and other is the destination; target b is what moves, as its new
        // path base/c/b shows.
        rfs.move(a, other, target);
        assertArrayEquals(new String[] { base + "/c/b" }, sc.getGlobalObjectById(target.getId()).getAllFolderPath());
        sc.disconnect();
    }
}
