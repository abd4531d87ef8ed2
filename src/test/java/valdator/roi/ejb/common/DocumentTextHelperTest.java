/*
 * Checks how DocumentTextHelper manages the text object of a file whose format is not indexed.
 * Asking without creation returns null, and asking with creation makes an empty text dated with
 * the file's content modify date. A stored text is returned while that date still matches. After
 * new content is written, the same text object is emptied again and dated anew.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The document text of an object: created when missing, kept while the object's content is
 * unchanged, renewed after the content changed. The file's format is not indexed, so the text
 * comes without the document service (the text of an indexed format, e.g. .txt, is converted by
 * the document service).
 */
public class DocumentTextHelperTest {

    /**
     * The stream is closed here, so the content is complete before any document text is asked for.
     */
    private static void write(FileObjectClientBean file, String text) throws Exception {
        OutputStream out = file.getContentOutputStream(false);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void documentTextIsCreatedKeptAndRenewed() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(files);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "doctext_" + System.currentTimeMillis() + ".bin");
        FileObjectClientBean file = (FileObjectClientBean) facade.create();
        write(file, "some bytes");
        assertNull(file.getDocumentText());

        DocumentTextHelper helper = new DocumentTextHelper();
        // With the third argument false the helper returns null for a file without text; with it
        // true the helper creates the text object, which is empty for this format.
        assertNull(helper.getDocumentText(file, true, false, -1));
        assertEquals("", helper.getDocumentText(file, true, true, -1));
        DocumentTextObjectClientBean text = file.getDocumentText();
        assertNotNull(text);
        // The text is stamped with the file's last content modify date, the value later compared
        // to tell unchanged content from new content.
        assertEquals(file.getLastContentModifyDate().getTime(), text.getLastModifyDate().getTime());

        // unchanged object: the stored text is kept
        file.updateDocumentText(text, "stored text");
        assertEquals("stored text", helper.getDocumentText(file, true, true, -1));
        // The check reads only the first 11 characters, the length of "stored text", so the call
        // with 6 must still return at least those characters.
        assertEquals("stored text", helper.getDocumentText(file, true, true, 6).substring(0, 11));

        // new content: the same text object is renewed
        Thread.sleep(5);
        FileObjectClientBean stored = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
        write(stored, "other bytes");
        assertEquals("", helper.getDocumentText(stored, true, true, -1));
        DocumentTextObjectClientBean renewed = stored.getDocumentText();
        // The text object keeps its id because it is renewed in place, and it is dated with the
        // new content modify date.
        assertEquals(text.getId(), renewed.getId());
        assertEquals(((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getLastContentModifyDate().getTime(),
                renewed.getLastModifyDate().getTime());
    }
}
