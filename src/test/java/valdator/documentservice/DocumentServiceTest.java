package valdator.documentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The document text of .txt, .pdf and .odt files, converted by the document service (the
 * converters of the MetaDb services convertTXT2TXT, convertPDF2TXT and convertODT2TXT, which
 * need no office).
 */
public class DocumentServiceTest {

    /** A new file of the name in /valdator/roi/Files holding the bytes. */
    static FileObjectClientBean createFile(SessionController sc, String name, byte[] content) throws Exception {
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(files);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, System.currentTimeMillis() + "_" + name);
        FileObjectClientBean file = (FileObjectClientBean) facade.create();
        OutputStream out = file.getContentOutputStream(false);
        out.write(content);
        out.close();
        return (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
    }

    static byte[] resource(String name) throws Exception {
        InputStream in = DocumentServiceTest.class.getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** A minimal OpenDocument text holding the paragraph. */
    private static byte[] odt(String paragraph) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("mimetype"));
        zip.write("application/vnd.oasis.opendocument.text".getBytes("US-ASCII"));
        zip.putNextEntry(new ZipEntry("content.xml"));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content"
                + " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
                + "<office:body><office:text><text:p>" + paragraph + "</text:p></office:text></office:body>"
                + "</office:document-content>").getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void textFileGetsItsText() throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectClientBean file = createFile(sc, "note.txt", "Erste Zeile\n\nZweite Zeile\n".getBytes("US-ASCII"));
        String text = new DocumentTextHelper().getDocumentText(file, true, true, -1);
        assertEquals("Erste Zeile\r\nZweite Zeile\r\n", text);
    }

    @Test
    public void pdfFileGetsItsText() throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectClientBean file = createFile(sc, "invoice.pdf", resource("invoice.pdf"));
        String text = new DocumentTextHelper().getDocumentText(file, true, true, -1);
        assertTrue(text, text.indexOf("Rechnung 2026 an Erika Beispiel.") >= 0);
        assertTrue(text, text.indexOf("Betrag zahlbar innerhalb von 14 Tagen.") >= 0);
    }

    @Test
    public void openDocumentTextGetsItsText() throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectClientBean file = createFile(sc, "offer.odt", odt("Angebot fuer Erika Beispiel"));
        String text = new DocumentTextHelper().getDocumentText(file, true, true, -1);
        assertEquals("Angebot fuer Erika Beispiel\r\n", text);
    }
}
