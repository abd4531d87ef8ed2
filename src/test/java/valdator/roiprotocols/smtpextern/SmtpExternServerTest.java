/*
 * Starts the external SMTP server against the booted host and drives it two ways: with the raw
 * line Client below, and with javax.mail. It then looks in the repository to see where each mail
 * ended up. startServer makes or reuses the test user, gives it the address, and starts the server
 * on a port just found free. The static port is read by every Client and by the javax.mail
 * session. All tests share the admin session, and findMail locates delivered mail by its unique
 * subject. The forward test points the outgoing host properties at a local sink thread for its run
 * and restores them afterwards.
 */
package valdator.roiprotocols.smtpextern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.agents.mail.SendMailTest;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.sessionfacade.beans.MailFilterObjectSessionFacade;
import valdator.roiprotocols.smtpextern.server.SmtpExternServer;

/**
 * The external SMTP server on a free port (setting valdator.roiprotocols.smtpextern.Port): a
 * client logs in with AUTH PLAIN or LOGIN and sends a mail, which lands in the recipient's INBOX
 * folder and the recipient's event assistance; a mail object's generated content sent with javax.mail arrives with body and attachment;
 * a forward filter sends through the outgoing host of the settings (mail.smtp.host/port).
 */
public class SmtpExternServerTest {

    private static final String USER = "smtptest";
    private static final String PASSWORD = "smtptest-pw";
    /**
     * The first test sends RCPT TO with this mixed-case address but lowercases the To header, and
     * it still expects delivery.
     */
    private static final String ADDRESS = "Smtp.Tester@example.org";

    private static SessionController admin;
    private static SmtpExternServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        admin = TestHost.adminSession();
        // On a rerun the user already exists, so createUser runs only when the lookup returns
        // null. The address is set on both paths.
        DirectoryUserObjectClientBean user = admin.getUserByName(USER);
        if (user == null) {
            user = new UserManager(admin).createUser(USER, PASSWORD, false);
        }
        user.setEmailAddresses(admin, new String[] {ADDRESS});

        // Binding port 0 lets the system choose a free port. The probe socket is closed right away
        // so the server can bind that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // the settings' port, as a System property (settings file entries become System properties)
        System.setProperty("valdator.roiprotocols.smtpextern.Port", "" + port);
        // startServer has to come after the setProperty above, since it takes the port from that
        // property.
        server = SmtpExternServer.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stopServer();
        }
        // The shared admin session is closed only after the server has stopped.
        admin.disconnect();
    }

    @Test
    public void mailLandsInTheRecipientsInbox() throws Exception {
        String subject = "smtp test " + System.currentTimeMillis();
        Client client = new Client();
        client.expect("220");
        client.send("EHLO localhost", "250");
        client.send("MAIL FROM:<sender@example.org>", "250");
        // A recipient given before authentication is refused with 530, and so is a wrong password
        // with 535. The session carries on, and the MAIL FROM accepted before AUTH still applies,
        // because the next RCPT succeeds without sending it again.
        client.send("RCPT TO:<" + ADDRESS + ">", "530");
        client.send("AUTH PLAIN " + base64("\0" + USER + "\0wrong"), "535");
        client.send("AUTH PLAIN " + base64("\0" + USER + "\0" + PASSWORD), "235");
        client.send("RCPT TO:<" + ADDRESS + ">", "250");
        client.send("DATA", "354");
        // Client.send adds the final CRLF, which closes the body with a lone dot line. The doubled
        // dot is SMTP dot-stuffing, so the stored content must hold ".dotted line" with a single
        // dot, as the endsWith check below expects.
        client.send("From: Sender <sender@example.org>\r\nTo: Tester <" + ADDRESS.toLowerCase() + ">\r\nSubject: " + subject
            + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nHello through SMTP.\r\n..dotted line\r\n.", "250");
        client.send("QUIT", "221");
        client.close();

        FolderObjectClientBean inbox = (FolderObjectClientBean) admin.findGlobalObjectByPath("/Home/" + USER + "/Mail/INBOX");
        assertNotNull(inbox);
        MailObjectClientBean mail = findMail(inbox, subject);
        assertNotNull("mail with subject " + subject, mail);
        // The mail is read through the admin session, but it must carry inbox status and be owned
        // by the recipient.
        assertEquals(MailObjectClientBean.MAILSTATUS_INBOX, mail.getMailStatus());
        assertEquals(USER, mail.getOwner().getName());
        assertTrue(mail.getContentSize() > 0);
        String content = new StringUtils().streamToString(mail.getContentStream());
        assertTrue(content, content.endsWith("Hello through SMTP.\r\n.dotted line\r\n"));
        // the recipient stored it in its own session, and still gets it in its event assistance
        CredentialObject credential = new CredentialObject();
        credential.setUserName(USER);
        credential.setPassWord(PASSWORD);
        // The event assistance list, up to 100 entries, is read in a session of the recipient. The
        // loop below ORs every id comparison, so the position of the entry in the list does not
        // matter.
        SessionController recipient = SessionController.connect(credential);
        ArrayList entries = recipient.getEventAssistanceList(100);
        recipient.disconnect();
        boolean found = false;
        for (int i = 0; i < entries.size(); i++) {
            found |= mail.getId().equals(((EventAssistanceBean) entries.get(i)).getId());
        }
        assertTrue("event assistance entry of the received mail", found);
    }

    @Test
    public void authLoginAndMailToUserName() throws Exception {
        String subject = "smtp login " + System.currentTimeMillis();
        Client client = new Client();
        client.expect("220");
        client.send("HELO localhost", "250");
        // AUTH LOGIN takes two steps: the base64 user name and the base64 password each get a 334
        // prompt, and then 235 confirms the login.
        client.send("AUTH LOGIN", "334");
        client.send(base64(USER), "334");
        client.send(base64(PASSWORD), "235");
        client.send("MAIL FROM:<" + ADDRESS + ">", "250");
        // Here the recipient is given by user name at localhost rather than by its stored e-mail
        // address.
        client.send("RCPT TO:<" + USER + "@localhost>", "250");
        client.send("DATA", "354");
        client.send("To: " + USER + "@localhost\r\nSubject: " + subject + "\r\n\r\nsecond mail\r\n.", "250");
        client.send("QUIT", "221");
        client.close();

        FolderObjectClientBean inbox = (FolderObjectClientBean) admin.findGlobalObjectByPath("/Home/" + USER + "/Mail/INBOX");
        assertNotNull(findMail(inbox, subject));
    }

    @Test
    public void generatedMailSentWithJavaMail() throws Exception {
        String subject = "javamail " + System.currentTimeMillis();
        // createMail builds an outgoing mail object. Its generated RFC822 stream is parsed into a
        // MimeMessage, so the bytes sent are exactly the generated content.
        MailObjectClientBean outgoing = SendMailTest.createMail(admin, subject, new String[] {"Tester <" + ADDRESS + ">"});
        assertTrue(outgoing.getContentSize() > 0);
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", "127.0.0.1");
        properties.setProperty("mail.smtp.port", "" + port);
        // With mail.smtp.auth set to true, javax.mail authenticates using the user and password
        // passed to connect.
        properties.setProperty("mail.smtp.auth", "true");
        Session session = Session.getInstance(properties);
        InputStream is = outgoing.getRFC822Stream();
        MimeMessage message = new MimeMessage(session, is);
        is.close();
        Transport transport = session.getTransport("smtp");
        transport.connect(USER, PASSWORD);
        transport.sendMessage(message, message.getAllRecipients());
        transport.close();

        FolderObjectClientBean inbox = (FolderObjectClientBean) admin.findGlobalObjectByPath("/Home/" + USER + "/Mail/INBOX");
        MailObjectClientBean mail = findMail(inbox, subject);
        assertNotNull(mail);
        // On receipt the server must split the message into exactly one body document, whose text
        // is the one createMail set, and one attachment.
        GlobalObjectClientBean[] bodies = mail.getMailBodies();
        assertEquals(1, bodies.length);
        assertEquals("Grüße aus dem Body.", new StringUtils().streamToString(((MailDocumentObjectClientBean) bodies[0]).getContentStream()));
        assertEquals(1, mail.getMailAttachments().length);
    }

    @Test
    public void mailWithoutLocalRecipientIsRefused() throws Exception {
        Client client = new Client();
        client.expect("220");
        client.send("EHLO localhost", "250");
        client.send("AUTH PLAIN " + base64("\0" + USER + "\0" + PASSWORD), "235");
        client.send("MAIL FROM:<" + ADDRESS + ">", "250");
        // A non-local recipient is still accepted at RCPT. The refusal, 550, only comes when the
        // message is finished, because no recipient turned out to be local.
        client.send("RCPT TO:<nobody@example.org>", "250");
        client.send("DATA", "354");
        client.send("To: nobody@example.org\r\nSubject: lost\r\n\r\nnobody\r\n.", "550");
        client.send("QUIT", "221");
        client.close();
    }

    @Test
    public void addressWithoutAngleBracketsIsRefusedAndTheSessionGoesOn() throws Exception {
        Client client = new Client();
        client.expect("220");
        client.send("EHLO localhost", "250");
        // MAIL FROM without angle brackets gets 501, and the correct form straight after it gets
        // 250, so the refusal does not end the session.
        client.send("MAIL FROM:" + ADDRESS, "501");
        client.send("MAIL FROM:<" + ADDRESS + ">", "250");
        client.send("QUIT", "221");
        client.close();
    }

    @Test
    public void forwardAndDeleteGoesToTheSettingsHost() throws Exception {
        String subject = "forward " + System.currentTimeMillis();
        DirectoryUserObjectClientBean user = admin.getUserByName(USER);
        // The filter belongs to the user, lives in its home folder, and matches only the Subject
        // header equal to this test's unique subject. It takes the forward address as its
        // parameter. The assertions below expect the mail at the sink and not in the INBOX.
        MailFilterObjectSessionFacade facade = new MailFilterObjectSessionFacade(admin);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(user.getPrimaryUserProfile().getHomeFolder());
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, subject);
        facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, user);
        facade.setAttribute(MailFilterObjectClientBean.ACTION_ATTRIBUTE, new Integer(5));
        facade.setAttribute(MailFilterObjectClientBean.ACTIVE_ATTRIBUTE, Boolean.TRUE);
        facade.setAttribute(MailFilterObjectClientBean.GLOBAL_ATTRIBUTE, Boolean.FALSE);
        facade.setAttribute(MailFilterObjectClientBean.ALLINCOMING_ATTRIBUTE, Boolean.FALSE);
        facade.setAttribute(MailFilterObjectClientBean.STOPFILTER_ATTRIBUTE, Boolean.TRUE);
        facade.setAttribute(MailFilterObjectClientBean.SORTORDER_ATTRIBUTE, new Long(1));
        facade.setAttribute(MailFilterObjectClientBean.ACTIONPARAMETERNAMES_ATTRIBUTE, new String[] {"forwardToAddresses"});
        facade.setAttribute(MailFilterObjectClientBean.ACTIONPARAMETERVALUES_ATTRIBUTE, new String[] {"bob@example.org"});
        facade.setAttribute(MailFilterObjectClientBean.MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE, new String[] {"Subject"});
        facade.setAttribute(MailFilterObjectClientBean.MAILFILTERSEARCHVALUES_ATTRIBUTE, new String[] {subject});
        facade.create();
        // the outgoing host of the settings: a sink that takes one mail
        final ServerSocket sink = new ServerSocket(0);
        final StringBuffer received = new StringBuffer();
        // A minimal SMTP peer. It sends a 220 greeting, answers DATA with 354 and other commands
        // with 250, and appends every command and message line to received until QUIT or end of
        // stream. Errors only go to stderr, so a failure here shows up as failed assertions on
        // received.
        Thread sinkThread = new Thread() {
            public void run() {
                try {
                    Socket socket = sink.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    OutputStream out = socket.getOutputStream();
                    out.write("220 sink\r\n".getBytes());
                    for (String line = in.readLine(); line != null && !line.startsWith("QUIT"); line = in.readLine()) {
                        received.append(line).append('\n');
                        out.write((line.equals("DATA") ? "354 go\r\n" : "250 ok\r\n").getBytes());
                        while (line.equals("DATA") && !".".equals(line = in.readLine())) {
                            received.append(line).append('\n');
                        }
                    }
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        };
        sinkThread.start();
        // The current outgoing host and port are saved so that finally can put them back after the
        // sink has taken their place.
        String host = System.getProperty("mail.smtp.host");
        String smtpPort = System.getProperty("mail.smtp.port");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + sink.getLocalPort());
        try {
            Client client = new Client();
            client.expect("220");
            client.send("EHLO localhost", "250");
            client.send("AUTH PLAIN " + base64("\0" + USER + "\0" + PASSWORD), "235");
            client.send("MAIL FROM:<carol@example.org>", "250");
            client.send("RCPT TO:<" + ADDRESS + ">", "250");
            client.send("DATA", "354");
            client.send("From: carol@example.org\r\nTo: " + ADDRESS + "\r\nSubject: " + subject + "\r\n\r\nplease forward\r\n.", "250");
            client.send("QUIT", "221");
            client.close();
            // Waits at most 30 s for the sink to see QUIT or the end of its stream before received
            // is checked.
            sinkThread.join(30000);
        } finally {
            sink.close();
            System.setProperty("mail.smtp.host", host);
            System.setProperty("mail.smtp.port", smtpPort);
        }
        assertTrue(received.toString(), received.indexOf("RCPT TO:<bob@example.org>") >= 0);
        assertTrue(received.toString(), received.indexOf("Subject: " + subject) >= 0);
        // The forward must have reached the sink with the forward recipient and the subject, and
        // no copy may be left in the INBOX.
        assertNull(findMail((FolderObjectClientBean) admin.findGlobalObjectByPath("/Home/" + USER + "/Mail/INBOX"), subject));
    }

    /**
     * Scans the folder's items in order and returns the first mail whose subject is equal. A null
     * items array counts as empty, and null is returned when nothing matches, which the forward
     * test checks for.
     */
    private static MailObjectClientBean findMail(FolderObjectClientBean inbox, String subject) throws Exception {
        GlobalObjectClientBean[] items = inbox.getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] instanceof MailObjectClientBean && subject.equals(((MailObjectClientBean) items[i]).getSubject())) {
                return (MailObjectClientBean) items[i];
            }
        }
        return null;
    }

    /**
     * For AUTH PLAIN the callers pass NUL, user, NUL, password, which leaves the authorization
     * identity empty.
     */
    private static String base64(String text) throws Exception {
        return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }

    /** A plain SMTP client: each command line is checked against the expected reply code. */
    private static class Client {
        private final Socket socket;
        private final BufferedReader in;
        private final OutputStream out;

        Client() throws Exception {
            // Every Client connects to the server's static port, so startServer must have run
            // first. The 60 s read timeout makes a missing reply fail the test with an exception
            // instead of hanging it.
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(60000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = socket.getOutputStream();
        }

        /**
         * The line may hold embedded CRLFs. A DATA body ending in "." becomes CRLF dot CRLF once
         * the CRLF is added here.
         */
        void send(String line, String code) throws Exception {
            out.write((line + "\r\n").getBytes("UTF-8"));
            out.flush();
            expect(code);
        }

        /** Reads the reply (all lines of a multi-line reply) and checks its code. */
        void expect(String code) throws Exception {
            // A reply line with '-' at index 3 continues the reply; for example "250-a" keeps
            // reading and "250 b" ends it. Only the last line's code is compared. A null line
            // means the server closed the connection and fails with the expected code in the
            // message.
            String line;
            do {
                line = in.readLine();
                assertNotNull("reply " + code, line);
            } while (line.length() > 3 && line.charAt(3) == '-');
            assertTrue("expected " + code + ", got " + line, line.startsWith(code));
        }

        /**
         * Closing the socket also closes the reader and stream taken from it.
         */
        void close() throws Exception {
            socket.close();
        }
    }
}
