/*
 * Exercises the file-system export of the text index end to end. It sets the indexer's
 * ExportIndexDirectory to a new temporary directory and turns DoExportIndexToFS on. It then queues
 * a new folder in TOTEXTINDEX and runs one indexing pass by calling the SessionController methods
 * directly. Next it checks that both the exported directory and its "_indexing" sibling hold a
 * Lucene index and that a search finds the folder. The finally block switches the export off,
 * clears both MetaDb caches and calls exportIndex again, so that later searches and tests read the
 * database copy.
 */
package valdator.roi.lucene.ejb.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.metadb.common.MetaDbGlobalCacheHandler;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

/**
 * With MetaDb indexer/DoExportIndexToFS the index is built in ExportIndexDirectory_indexing,
 * imported into the database and exported to ExportIndexDirectory, where searches read it.
 */
public class RoiIndexExportTest {

    /**
     * Bundle path below MetaDbUtils.METADB_ROOT; it serves both as an object path and as a MetaDb
     * key prefix.
     */
    private static final String INDEXER = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";

    /**
     * Creates the named entry with the given string value if it is missing, and otherwise updates
     * STRINGVALUE, so repeated runs reuse the entry, each in its own transaction.
     */
    private static void setEntry(SessionController sc, String name, String value) throws Exception {
        MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        GlobalObjectClientBean entry = sc.findGlobalObjectByPath(MetaDbUtils.METADB_ROOT + "/" + INDEXER + "/" + name);
        if (entry == null) {
            facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath(MetaDbUtils.METADB_ROOT + "/" + INDEXER));
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
            facade.setAttribute("ENTRYDATATYPE", new Long(1L));
            facade.setAttribute("STRINGVALUE", value);
            facade.create();
        } else {
            facade.setGlobalObject(entry);
            facade.setAttribute("STRINGVALUE", value);
            facade.update();
        }
    }

    @Test
    public void theIndexIsMirroredToTheFileSystem() throws Exception {
        SessionController sc = TestHost.adminSession();
        File dir = new File(System.getProperty("java.io.tmpdir"), "roiindex" + System.currentTimeMillis());
        setEntry(sc, "ExportIndexDirectory", dir.getPath());
        setEntry(sc, "DoExportIndexToFS", "true");
        try {
            // Confirms MetaDb already reads the new value before the indexing below depends on it.
            assertArrayEquals(new String[] { "true" }, sc.getMetaDbInstance().getSimplePropertyValue(INDEXER + "/DoExportIndexToFS"));

            FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
            facade.setWithTransaction(true);
            facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
            String name = "numbat" + System.currentTimeMillis();
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
            long id = facade.create().getId().longValue();
            // as ToTextIndexService queues it
            RoiTransactionHandler rth = new RoiTransactionHandler();
            rth.begin();
            // The queue row is inserted and committed in its own transaction, so
            // getNextIdsForIndexing sees it.
            java.sql.PreparedStatement ps = new valdator.roi.ejb.common.ConnectionUtils(sc).getConnection()
                .prepareStatement("insert into TOTEXTINDEX (ID) values (?)");
            ps.setLong(1, id);
            ps.executeUpdate();
            ps.close();
            rth.end();

            // one pass of TextIndexService's IndexThread
            Vector ids = sc.getNextIdsForIndexing(100, null, "totextindex", false);
            // This relies on the new folder being the first of the up to 100 queued ids returned.
            assertTrue(((IndexObjectHolder) ids.firstElement()).isIndexed());
            TextIndexAmountBean amount = new TextIndexAmountBean();
            amount.setAmount0(ids.size());
            rth = new RoiTransactionHandler();
            rth.begin();
            // The export, build, import and final export run in this order inside one transaction.
            // The build count comes from the ids just fetched.
            sc.exportIndex(null, true);
            sc.buildIndex(amount, null);
            sc.importIndex(null);
            sc.exportIndex(null, false);
            rth.end();

            // segments.gen exists only once a Lucene index has been written, so this shows that
            // both directories received an index.
            assertTrue(Arrays.asList(new File(dir.getPath() + "_indexing").list()).contains("segments.gen"));
            assertTrue(Arrays.asList(dir.list()).contains("segments.gen"));
            // the marker of a half-finished copy is gone
            assertFalse(new File(dir, "ExportIndexLock").exists());
            // The search result is a Vector of id strings, here exactly the new folder's id.
            assertEquals(new Vector(Arrays.asList(new String[] { "" + id })), sc.indexSearch(name, 10));
        } finally {
            // Runs even after a failure so later tests don't export; the ExportIndexDirectory
            // entry is left in place.
            setEntry(sc, "DoExportIndexToFS", "false");
            // the MetaDb caches see the change only after a while
            MetaDbGlobalCacheHandler.getInstance().invalidateCompleteCache();
            sc.getMetaDbInstance().invalidateCache();
            // closes the searcher of the exported copy
            sc.exportIndex(null, false);
        }
        // the database copy is searched again
        assertEquals(0, sc.indexSearch("nosuchword", 10).size());
        // The directories can be removed only now, after the final exportIndex has closed the
        // searcher on the exported copy.
        delete(dir);
        delete(new File(dir.getPath() + "_indexing"));
    }

    /**
     * Deletes the files one level deep and then the directory, since File.delete fails on a
     * non-empty directory; listFiles is null for a missing directory, which the loop condition
     * allows.
     */
    private static void delete(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }
}
