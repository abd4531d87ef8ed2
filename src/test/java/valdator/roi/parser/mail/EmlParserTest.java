/*
 * Tests how RFC 822 mail files become mail objects in a running host. MAIL is a fixed multipart
 * message; mailFile writes any text to a temporary .eml file, and newFolder makes a fresh folder
 * under /valdator/roi/Files. EmlParser is driven in order: setDestinationFolder, setInputFile,
 * optionally setMailStatus, then doParse and cleanUp. The upload tests go through
 * ContentTaskEmlConverter instead, registered as a content task in MetaDb. The filter test calls
 * header checks with no session at all.
 */
package valdator.roi.parser.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.mail.internet.AddressException;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.ContentTaskEmlConverter;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.RoiXMLParserTest;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * An .eml file parsed by EmlParser becomes a mail object with its headers, bodies and
 * attachments; an uploaded .eml becomes a mail through the content task; the filter checks.
 */
public class EmlParserTest {

    /**
     * Lines end in CRLF. The Subject is an ISO-8859-1 encoded word that must decode to the
     * umlauted text asserted below. The outer mixed boundary holds an alternative part with a
     * plain and an HTML body, plus one attachment part, so the tests expect two bodies and one
     * attachment.
     */
    static final String MAIL = "From: Erika Mustermann <erika@example.org>\r\n"
            + "To: Max <max@example.org>, moritz@example.org\r\n"
            + "Cc: cc@example.org\r\n"
            + "Subject: =?ISO-8859-1?Q?Gr=FC=DFe?= from the test\r\n"
            + "Date: Mon, 2 Jan 2023 10:00:00 +0100\r\n"
            + "Message-ID: <4711@example.org>\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"outer\"\r\n"
            + "\r\n"
            + "--outer\r\n"
            + "Content-Type: multipart/alternative; boundary=\"inner\"\r\n"
            + "\r\n"
            + "--inner\r\n"
            + "Content-Type: text/plain; charset=us-ascii\r\n"
            + "\r\n"
            + "Hello plain\r\n"
            + "--inner\r\n"
            + "Content-Type: text/html; charset=us-ascii\r\n"
            + "\r\n"
            + "<p>Hello html</p>\r\n"
            + "--inner--\r\n"
            + "--outer\r\n"
            + "Content-Type: application/octet-stream\r\n"
            + "Content-Disposition: attachment; filename=\"data.bin\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "\r\n"
            + "AAECAw==\r\n"
            + "--outer--\r\n";

    /**
     * Writes one byte per char in ISO-8859-1, so for the all-ASCII MAIL the file length equals the
     * string length, which emlBecomesMailObject compares with the stored content size.
     */
    static File mailFile(String text) throws Exception {
        File file = File.createTempFile("emlparsertest", ".eml");
        file.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(text.getBytes("ISO-8859-1"));
        fos.close();
        return file;
    }

    /**
     * The underscore and millisecond suffix keep folders apart across runs and between the tests
     * that share this helper.
     */
    static FolderObjectClientBean newFolder(SessionController sc, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "_" + System.currentTimeMillis());
        return (FolderObjectClientBean) facade.create();
    }

    @Test
    public void emlBecomesMailObject() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = newFolder(sc, "Mails");
        File file = mailFile(MAIL);
        EmlParser parser = new EmlParser(sc);
        parser.setDestinationFolder(folder);
        parser.setInputFile(file);
        parser.setMailStatus(MailObjectClientBean.MAILSTATUS_INBOX);
        // The mail returned by doParse is reloaded by id, so the checks below see what was stored
        // rather than the bean the parser built.
        MailObjectClientBean mail = parser.doParse();
        parser.cleanUp();

        mail = (MailObjectClientBean) sc.getGlobalObjectById(mail.getId());
        assertEquals("Gr\u00fc\u00dfe from the test", mail.getSubject());
        assertArrayEquals(new String[] { "Erika Mustermann <erika@example.org>" }, mail.getFromAddress());
        // The To header splits into one element per address, each kept as written, including its
        // display name.
        assertArrayEquals(new String[] { "Max <max@example.org>", "moritz@example.org" }, mail.getToAddress());
        assertArrayEquals(new String[] { "cc@example.org" }, mail.getCcAddress());
        assertEquals("<4711@example.org>", mail.getRFC822MessageId());
        assertEquals("inbox", mail.getMailStatus());
        // The Date header's +0100 offset is applied, so these epoch milliseconds lie one hour
        // before the header's local time in UTC.
        assertEquals(1672650000000L, mail.getRFC822Date().getTime());
        assertEquals(file.length(), mail.getContentSize());
        // The stored RFC 822 stream must give back MAIL unchanged. The round trip through
        // ISO-8859-1 bytes compares char for char in the encoding the file was written in.
        assertEquals(MAIL, new String(new StringUtils().streamToString(mail.getRFC822Stream()).getBytes("ISO-8859-1"), "ISO-8859-1"));
        assertTrue(folder.hasItem(mail.getName()));

        GlobalObjectClientBean[] bodies = mail.getMailBodies();
        assertEquals(2, bodies.length);
        // Of the two alternative bodies, the HTML one is taken as the best body part.
        assertEquals("text/html", ((FileObjectClientBean) mail.getBestBodyPart()).getFormat().getMimeType());
        GlobalObjectClientBean[] attachments = mail.getMailAttachments();
        assertEquals(1, attachments.length);
        assertEquals("data.bin", attachments[0].getName());
        // Eight base64 characters with two padding signs give four bytes, so the stored size is
        // the decoded length. The attachment also shares the mail's ACL.
        assertEquals(4, ((FileObjectClientBean) attachments[0]).getContentSize());
        assertEquals(mail.getAcl().getId(), attachments[0].getAcl().getId());
        sc.disconnect();
    }

    /**
     * A part with a Content-ID inside multipart/related is stored as an attachment, and the cid:
     * reference in the HTML body is rewritten to that attachment's object id. The copy check shows
     * that copying rewrites the reference again to the copy's own attachment, so the copy never
     * points into the source mail.
     */
    @Test
    public void inlineImageIsNamedByItsAttachmentId() throws Exception {
        SessionController sc = TestHost.adminSession();
        EmlParser parser = new EmlParser(sc);
        parser.setDestinationFolder(newFolder(sc, "InlineMails"));
        parser.setInputFile(mailFile("Subject: inline\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/related; boundary=\"rel\"\r\n\r\n"
                + "--rel\r\nContent-Type: text/html; charset=us-ascii\r\n\r\n<img src=\"cid:logo@example.org\">\r\n"
                + "--rel\r\nContent-Type: image/gif\r\nContent-ID: <logo@example.org>\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + "R0lGODlhAQABAAAAACw=\r\n--rel--\r\n"));
        MailObjectClientBean mail = (MailObjectClientBean) sc.getGlobalObjectById(parser.doParse().getId());
        parser.cleanUp();
        GlobalObjectClientBean image = mail.getMailAttachments()[0];
        String html = new StringUtils().streamToString(((FileObjectClientBean) mail.getBestBodyPart()).getContentStream());
        assertEquals("<img src=\"cid:" + image.getId() + "\">", html.trim());
        // a copy's body names the copy's own attachment
        MailObjectClientBean copy = (MailObjectClientBean) mail.copy(mail.getDefinition(sc));
        html = new StringUtils().streamToString(((FileObjectClientBean) copy.getBestBodyPart()).getContentStream());
        assertEquals("<img src=\"cid:" + copy.getMailAttachments()[0].getId() + "\">", html.trim());
        sc.disconnect();
    }

    /**
     * Registers ContentTaskEmlConverter for the .eml extension in a MetaDb group, then runs the
     * upload in a separate session. The group is removed in finally, so later tests see no such
     * task even when the upload fails.
     */
    @Test
    public void uploadedEmlBecomesMailThroughContentTask() throws Exception {
        SessionController sc = TestHost.adminSession();
        RoiXMLParserTest.setMetaDbEntries(sc, "roi/control/contenttask/AEmlTest", new String[] { "Extension", "Class" },
                new String[] { ".eml", "valdator.roi.ejb.common.ContentTaskEmlConverter" });
        sc.disconnect();
        try {
            uploadEml();
        } finally {
            sc = TestHost.adminSession();
            RoiXMLParserTest.removeMetaDbGroup(sc, "roi/control/contenttask/AEmlTest");
            sc.disconnect();
        }
    }

    /**
     * Right after create the folder holds a mail object named a.eml in place of the upload. The
     * uploaded file object still exists under its id but is renamed to a.eml_ followed by that id,
     * so the two names do not clash.
     */
    private void uploadEml() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = newFolder(sc, "EmlUpload");
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(folder);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "a.eml");
        facade.setContentStream(new ByteArrayInputStream(MAIL.getBytes("ISO-8859-1")));
        FileObjectClientBean original = (FileObjectClientBean) facade.create();

        GlobalObjectClientBean item = folder.getItem("a.eml");
        assertTrue(item instanceof MailObjectClientBean);
        assertEquals("Gr\u00fc\u00dfe from the test", ((MailObjectClientBean) item).getSubject());
        assertEquals("a.eml_" + original.getId(), sc.getGlobalObjectById(original.getId()).getName());
        sc.disconnect();
    }

    /**
     * The From header lacks its closing angle bracket, so runTask must throw AddressException; the
     * catch is empty because that exception is the expected outcome. The original keeps the name
     * b.eml, unlike the a.eml_ rename after a successful conversion.
     */
    @Test
    public void contentTaskReportsAMailItCannotRead() throws Exception {
        SessionController sc = TestHost.adminSession();
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(newFolder(sc, "BrokenEml"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "b.eml");
        facade.setContentStream(new ByteArrayInputStream("From: <erika@example.org\r\nSubject: broken\r\n\r\nbody\r\n".getBytes("ISO-8859-1")));
        FileObjectClientBean original = (FileObjectClientBean) facade.create();
        try {
            new ContentTaskEmlConverter().runTask(sc, original, false);
            fail("an unreadable sender address is reported");
        } catch (AddressException e) {
        }
        assertEquals("b.eml", sc.getGlobalObjectById(original.getId()).getName());
        sc.disconnect();
    }

    /**
     * checkMailFilter pairs header names with search strings by position and is true only when
     * every pair matches. Header names match regardless of case (from and From), and values match
     * by case-insensitive substring against the decoded subject. A missing header, even with an
     * empty search string, gives false, and so do two empty arrays.
     */
    @Test
    public void filterChecks() throws Exception {
        File file = mailFile(MAIL);
        EmlParser parser = new EmlParser(null);
        assertTrue(parser.checkMailFilter(file, new String[] { "Subject" }, new String[] { "gr\u00fc\u00dfe" }));
        assertTrue(parser.checkMailFilter(file, new String[] { "from", "To" }, new String[] { "erika@", "moritz" }));
        assertFalse(parser.checkMailFilter(file, new String[] { "From", "Subject" }, new String[] { "erika@", "nothing" }));
        assertFalse(parser.checkMailFilter(file, new String[] { "X-Missing" }, new String[] { "" }));
        assertFalse(parser.checkMailFilter(file, new String[0], new String[0]));
        // Returns a header's raw values as an array, or null when the header is absent.
        assertArrayEquals(new String[] { "<4711@example.org>" }, parser.getMessageAttribute(file, "Message-ID"));
        assertNull(parser.getMessageAttribute(file, "X-Missing"));

        // The plain MAIL with a recipient's address gives true. Using the sender's own address
        // gives false, and so does a variant that differs only by a prepended X-Loop naming the
        // address, Precedence: junk or Auto-Submitted: auto-replied.
        assertTrue(parser.checkAutoResponseFilter(file, "max@example.org"));
        assertFalse(parser.checkAutoResponseFilter(file, "erika@example.org"));
        assertFalse(parser.checkAutoResponseFilter(mailFile("X-Loop: max@example.org\r\n" + MAIL), "max@example.org"));
        assertFalse(parser.checkAutoResponseFilter(mailFile("Precedence: junk\r\n" + MAIL), "max@example.org"));
        assertFalse(parser.checkAutoResponseFilter(mailFile("Auto-Submitted: auto-replied\r\n" + MAIL), "max@example.org"));
    }
}
