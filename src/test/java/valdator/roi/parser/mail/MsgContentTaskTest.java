/*
 * Builds a small Outlook .msg file in memory and checks that storing it in a folder turns it into
 * a mail. runUpdate of UpdateApplicationRoyiVersion_4_6_8 is called first with the admin session,
 * so that the content task it sets up exists before the upload. msg writes each property as a
 * stream of a POIFS compound file, and the test stores those bytes through
 * FileObjectSessionFacade, expecting a mail object under the uploaded name.
 */
package valdator.roi.parser.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_6_8;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * A .msg file stored in a folder becomes its mail there through the content task ConvertMSG of
 * the royimodule step 4.6.8 (ContentTaskMsgConverter, MsgParser, EmlParser).
 */
public class MsgContentTaskTest {

    /** An Outlook message: the MAPI properties as UTF-16LE streams of a compound file. */
    private static byte[] msg(String[] properties) throws Exception {
        POIFSFileSystem fs = new POIFSFileSystem();
        // properties is a flat array of tag and text pairs, hence the step of two; an odd length
        // would index past the end.
        for (int i = 0; i < properties.length; i += 2) {
            // The stream name is "__substg1.0_" plus the tag plus "001F", and the text is encoded
            // as UTF-16LE; tag "0037" gives "__substg1.0_0037001F".
            fs.createDocument(new ByteArrayInputStream(properties[i + 1].getBytes("UTF-16LE")), "__substg1.0_" + properties[i] + "001F");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeFilesystem serialises the compound file; these bytes are the content of the .msg
        // upload.
        fs.writeFilesystem(bytes);
        fs.close();
        return bytes.toByteArray();
    }

    @Test
    public void storedMsgBecomesMail() throws Exception {
        SessionController sc = TestHost.adminSession();
        new UpdateApplicationRoyiVersion_4_6_8().runUpdate(sc, "");
        FolderObjectClientBean folder = EmlParserTest.newFolder(sc, "MsgUpload");
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(folder);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "offer.msg");
        facade.setContentStream(new ByteArrayInputStream(msg(new String[] {"0037", "Offer for the fair", "0C1F", "erika@example.org",
            "0E04", "max@example.org", "1000", "Dear Max, here is the offer."})));
        FileObjectClientBean original = (FileObjectClientBean) facade.create();

        GlobalObjectClientBean item = folder.getItem("offer.msg");
        assertTrue(String.valueOf(item), item instanceof MailObjectClientBean);
        assertEquals("Offer for the fair", ((MailObjectClientBean) item).getSubject());
        // As with .eml uploads, the original file keeps its data under its name plus "_" plus its
        // id, leaving "offer.msg" to the mail.
        assertEquals("offer.msg_" + original.getId(), sc.getGlobalObjectById(original.getId()).getName());
        sc.disconnect();
    }
}
