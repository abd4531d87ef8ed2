/*
 * Checks the change histories of a file with the history settings forced to small values. The
 * current values of the three settings are read and saved, then overwritten, and a finally block
 * restores them whatever the outcome. The file is created and then edited three times, each edit
 * in its own session. The contents of the history copies show which versions were kept and in
 * which order.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.parser.common.RoiXMLParserTest;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Editing a document gives history copies (flag HISTORYOBJECT, linked by
 * CHANGEHISTORYRELATIONOBJECT, holding the content before the edit), pruned to MaxHistoryCounter,
 * with the MetaDb settings roi/control/changeHistory set here. Each edit runs in a new session,
 * because a session makes at most one history per object within NextHistoryTime.
 */
public class ChangeHistoryUtilsTest {

    /**
     * This is the full MetaDb path that the current values are read from; setMetaDbEntries takes
     * the shorter roi/control/changeHistory form for the same settings.
     */
    private static final String SETTINGS = "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory";

    private static void edit(Long id, String text) throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectClientBean file = (FileObjectClientBean) sc.getGlobalObjectById(id);
        file.setContent(new ByteArrayInputStream(text.getBytes("UTF-8")));
        sc.disconnect();
    }

    private static String content(GlobalObjectClientBean bean) throws Exception {
        return new StringUtils().streamToString(((FileObjectClientBean) bean).getContentStream());
    }

    @Test
    public void editingTwiceGivesTwoHistoriesPrunedToMaximum() throws Exception {
        SessionController sc = TestHost.adminSession();
        String[] names = new String[] { "FirstHistoryAfterCreate", "NextHistoryTime", "MaxHistoryCounter" };
        String[] values = new String[names.length];
        MetaDb metaDb = sc.getMetaDbInstance();
        for (int i = 0; i < names.length; i++) {
            // Only the first value of each property is kept, and the finally block writes these
            // values back.
            values[i] = metaDb.getSimplePropertyValue(SETTINGS + "/" + names[i])[0];
        }
        // With both time settings at 0, edits made moments apart each give a history, and
        // MaxHistoryCounter 2 keeps at most two copies, so the third edit must drop one.
        RoiXMLParserTest.setMetaDbEntries(sc, "roi/control/changeHistory", names, new String[] { "0", "0", "2" });
        sc.disconnect();
        try {
            editTwiceAndOnceMore();
        } finally {
            sc = TestHost.adminSession();
            RoiXMLParserTest.setMetaDbEntries(sc, "roi/control/changeHistory", names, values);
            sc.disconnect();
        }
    }

    private void editTwiceAndOnceMore() throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "History_" + System.currentTimeMillis() + ".txt");
        facade.setContentStream(new ByteArrayInputStream("version 1".getBytes("UTF-8")));
        Long id = facade.create().getId();
        sc.disconnect();
        // The pause puts the first edit at least 20 ms after the creation.
        Thread.sleep(20);

        // After these two edits, the first edit has saved a copy holding version 1, the second a
        // copy holding version 2, and the file itself holds version 3.
        edit(id, "version 2");
        edit(id, "version 3");

        sc = TestHost.adminSession();
        GlobalObjectClientBean file = sc.getGlobalObjectById(id);
        ChangeHistoryUtils chu = new ChangeHistoryUtils(sc);
        assertEquals(2, chu.getMaxHistoryCounter(file));
        GlobalObjectClientBean[] histories = chu.getHistoryObjects(file);
        assertEquals(2, histories.length);
        assertEquals(2, chu.getHistoryCount(file));
        assertEquals("version 3", content(file));
        // Histories come back oldest first, so index 0 holds the content from before the first
        // edit.
        assertEquals("version 1", content(histories[0]));
        assertEquals("version 2", content(histories[1]));
        for (int i = 0; i < histories.length; i++) {
            assertTrue(histories[i].isHistoryObject());
            assertEquals(file.getName(), histories[i].getName());
        }
        // The last history object is the newest copy, which is the one at the end of the list.
        assertEquals(histories[1].getId(), chu.getLastHistoryObject(file).getId());
        sc.disconnect();

        // This edit adds a copy of version 3, giving three copies against a maximum of two; the
        // oldest, version 1, is pruned, and versions 2 and 3 remain in that order.
        edit(id, "version 4");
        sc = TestHost.adminSession();
        file = sc.getGlobalObjectById(id);
        histories = new ChangeHistoryUtils(sc).getHistoryObjects(file);
        assertEquals(2, histories.length);
        assertEquals("version 2", content(histories[0]));
        assertEquals("version 3", content(histories[1]));
        sc.disconnect();
    }
}
