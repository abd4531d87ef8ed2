package valdator.roiprotocols.imap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.RoiXMLParserTest;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.imap.server.roi.mbean.ImapServerService;

/**
 * The IMAP server on a free port, spoken to through its socket: login, list, select, append,
 * fetch, search, store, logout. The admin's mailboxes are the folders below /Home/admin/Mail.
 */
public class ImapServerTest {

    private static ImapServer server = null;
    private static int port = 0;
    private static String folderName = null;

    private BufferedReader in = null;
    private OutputStream out = null;

    static FolderObjectClientBean folder(SessionController sc, FolderObjectClientBean parent, String name) throws Exception {
        GlobalObjectClientBean item = parent.getItem(name);
        if (item != null) {
            return (FolderObjectClientBean) item;
        }
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (FolderObjectClientBean) facade.create();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean home = folder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/Home"), sc.getLoginUser().getName());
        FolderObjectClientBean mail = folder(sc, home, "Mail");
        folder(sc, mail, "INBOX");
        folderName = "Test" + System.currentTimeMillis();
        sc.disconnect();

        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        server = new ImapServer(port);
        server.start();
        Thread.sleep(200);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stopServer();
        }
    }

    private String connect() throws Exception {
        return connect(port);
    }

    private String connect(int serverPort) throws Exception {
        Socket socket = new Socket("127.0.0.1", serverPort);
        socket.setSoTimeout(30000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        out = socket.getOutputStream();
        return in.readLine();
    }

    // sends one command and returns every line up to and including the tagged one
    private String command(String tag, String line) throws Exception {
        out.write((tag + " " + line + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
        return readUntilTagged(tag);
    }

    private String readUntilTagged(String tag) throws Exception {
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line).append("\n");
            if (line.startsWith(tag + " ")) {
                break;
            }
        }
        return sb.toString();
    }

    private String login() throws Exception {
        return command("a1", "LOGIN \"" + System.getProperty("valdator.roi.admin.User") + "\" \""
                + System.getProperty("valdator.roi.admin.Password") + "\"");
    }

    @Test
    public void greetingLoginAndWrongPassword() throws Exception {
        assertTrue(connect().startsWith("* OK IMAP4rev1"));
        String resp = command("a0", "LOGIN admin wrong-password");
        assertTrue(resp, resp.startsWith("a0 NO"));
        resp = command("a1", "CAPABILITY");
        assertTrue(resp, resp.contains("IMAP4rev1") && resp.contains("a1 OK"));
        resp = login();
        assertTrue(resp, resp.startsWith("a1 OK"));
        resp = command("a2", "LOGOUT");
        assertTrue(resp, resp.startsWith("* BYE") && resp.contains("a2 OK"));
    }

    @Test
    public void aMailboxOutsideEveryNamespaceIsNotFound() throws Exception {
        SessionController sc = TestHost.adminSession();
        String namespace = "roiprotocols/imap/control/Namespaces/1";
        RoiXMLParserTest.setMetaDbEntries(sc, namespace, new String[] { "Name" }, new String[] { "Mail" });
        try {
            connect();
            login();
            String resp = command("a2", "SELECT \"XXXXINBOX\"");
            assertTrue(resp, resp.startsWith("a2 NO"));
            resp = command("a3", "CREATE \"OtherFolder\"");
            assertTrue(resp, resp.startsWith("a3 NO"));
            command("a4", "LOGOUT");
        } finally {
            RoiXMLParserTest.setMetaDbEntries(sc, namespace, new String[] { "Name" }, new String[] { "" });
            sc.disconnect();
        }
    }

    @Test
    public void createListAppendFetchSearchStore() throws Exception {
        connect();
        assertTrue(login().startsWith("a1 OK"));

        String resp = command("a2", "CREATE \"" + folderName + "/Sub\"");
        assertTrue(resp, resp.startsWith("a2 OK"));
        resp = command("a3", "LIST \"\" \"*\"");
        assertTrue(resp, resp.contains("* LIST (\\HasNoChildren) \"/\" \"INBOX\""));
        assertTrue(resp, resp.contains("* LIST (\\HasChildren) \"/\" \"" + folderName + "\""));
        assertTrue(resp, resp.contains("\"/\" \"" + folderName + "/Sub\""));
        resp = command("a4", "LIST \"\" \"%\"");
        assertTrue(resp, !resp.contains(folderName + "/Sub") && resp.contains("a4 OK"));
        resp = command("a5", "LIST \"\" \"\"");
        assertTrue(resp, resp.startsWith("* LIST (\\Noselect) \"/\" \"\""));

        resp = command("a6", "SELECT \"" + folderName + "/Sub\"");
        assertTrue(resp, resp.contains("* 0 EXISTS") && resp.contains("a6 OK [READ-WRITE]"));

        String mail = "From: Erika <erika@example.org>\r\nTo: max@example.org\r\nSubject: Hello IMAP\r\n"
                + "Date: Mon, 2 Jan 2023 10:00:00 +0100\r\nMessage-ID: <imap-1@example.org>\r\n\r\nFirst line\r\nsecond line\r\n";
        byte[] mailBytes = mail.getBytes("ISO-8859-1");
        out.write(("a7 APPEND \"" + folderName + "/Sub\" {" + mailBytes.length + "}\r\n").getBytes("ISO-8859-1"));
        out.flush();
        assertTrue(in.readLine().startsWith("+"));
        out.write(mailBytes);
        out.write("\r\n".getBytes("ISO-8859-1"));
        out.flush();
        resp = readUntilTagged("a7");
        // the selecting connection hears of its own new mail before the tagged reply
        assertTrue(resp, resp.contains("* 1 EXISTS") && resp.contains("a7 OK [APPENDUID"));
        // the mail (a folder document) is not listed as a mailbox
        resp = command("a8", "LIST \"\" \"" + folderName + "/*\"");
        assertTrue(resp, resp.startsWith("* LIST (\\HasNoChildren) \"/\" \"" + folderName + "/Sub\"\na8 OK"));

        resp = command("a9", "FETCH 1 (FLAGS RFC822.SIZE ENVELOPE)");
        assertTrue(resp, resp.contains("RFC822.SIZE " + mailBytes.length));
        assertTrue(resp, resp.contains("\"Hello IMAP\" ((\"Erika\" NIL \"erika\" \"example.org\"))"));
        assertTrue(resp, !resp.contains("\\Seen"));

        resp = command("b1", "UID FETCH 1:* (BODY.PEEK[HEADER.FIELDS (SUBJECT)])");
        assertTrue(resp, resp.contains("BODY[HEADER.FIELDS (SUBJECT)] {23}\nSubject: Hello IMAP\n"));
        resp = command("b2", "FETCH 1 BODY[TEXT]");
        assertTrue(resp, resp.contains("BODY[TEXT] {25}\nFirst line\nsecond line\n"));
        assertTrue(resp, resp.contains("FLAGS (\\Seen"));
        resp = command("b3", "FETCH 1 (BODY[]<0.4>)");
        assertTrue(resp, resp.contains("BODY[]<0> {4}\nFrom"));
        resp = command("b4", "FETCH 1 BODYSTRUCTURE");
        assertTrue(resp, resp.contains("BODYSTRUCTURE (\"TEXT\" \"PLAIN\""));

        resp = command("b5", "SEARCH SUBJECT \"hello\"");
        assertTrue(resp, resp.startsWith("* SEARCH 1\n"));
        resp = command("b6", "SEARCH NOT SEEN");
        assertTrue(resp, resp.startsWith("* SEARCH\n"));
        resp = command("b7", "SEARCH OR BODY \"second\" FROM \"nobody\"");
        assertTrue(resp, resp.startsWith("* SEARCH 1\n"));
        resp = command("b8", "UID SEARCH ALL");
        assertTrue(resp, resp.matches("(?s)\\* SEARCH \\d+\n.*"));

        resp = command("b9", "STORE 1 +FLAGS (\\Flagged)");
        assertTrue(resp, resp.contains("b9 OK"));
        resp = command("c1", "SEARCH FLAGGED SINCE 1-Jan-2000");
        assertTrue(resp, resp.startsWith("* SEARCH 1\n"));

        resp = command("c2", "STATUS \"" + folderName + "/Sub\" (MESSAGES UNSEEN)");
        assertTrue(resp, resp.contains("(MESSAGES 1 UNSEEN 0)"));
        assertEquals("c3 OK", command("c3", "LOGOUT").split("\n")[1].substring(0, 5));
    }

    private static boolean accepts(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void restore(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        } else {
            System.clearProperty(key);
        }
    }

    @Test
    public void serviceStartsOnTheSettingsPortAfterTheAutoupdateAndStops() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int servicePort = probe.getLocalPort();
        probe.close();
        String finished = System.getProperty("valdator.roi.autoupdate.Finished");
        String settingsPort = System.getProperty("valdator.roiprotocols.imap.Port");
        String settingsSSLPort = System.getProperty("valdator.roiprotocols.imap.SSLPort");
        System.setProperty("valdator.roiprotocols.imap.Port", "" + servicePort);
        System.setProperty("valdator.roiprotocols.imap.SSLPort", "0");
        ImapServerService service = new ImapServerService();
        try {
            System.clearProperty("valdator.roi.autoupdate.Finished");
            service.start();
            Thread.sleep(1500);
            assertFalse(accepts(servicePort));
            System.setProperty("valdator.roi.autoupdate.Finished", "true");
            for (int i = 0; i < 50 && !accepts(servicePort); i++) {
                Thread.sleep(200);
            }
            assertTrue(connect(servicePort).startsWith("* OK IMAP4rev1"));
            assertTrue(login().startsWith("a1 OK"));
            command("a2", "LOGOUT");
        } finally {
            service.stop();
            restore("valdator.roiprotocols.imap.Port", settingsPort);
            restore("valdator.roiprotocols.imap.SSLPort", settingsSSLPort);
            restore("valdator.roi.autoupdate.Finished", finished);
        }
        Thread.sleep(200);
        assertFalse(accepts(servicePort));
    }

    @Test
    public void authenticatePlain() throws Exception {
        connect();
        String user = System.getProperty("valdator.roi.admin.User");
        String pass = System.getProperty("valdator.roi.admin.Password");
        String token = java.util.Base64.getEncoder().encodeToString(("\u0000" + user + "\u0000" + pass).getBytes("UTF-8"));
        out.write("a1 AUTHENTICATE PLAIN\r\n".getBytes("ISO-8859-1"));
        out.flush();
        assertTrue(in.readLine().startsWith("+"));
        out.write((token + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
        String resp = readUntilTagged("a1");
        assertTrue(resp, resp.startsWith("a1 OK"));
        resp = command("a2", "SELECT INBOX");
        assertTrue(resp, resp.contains("a2 OK [READ-WRITE]"));
        command("a3", "LOGOUT");
    }

    @Test
    public void uidExpungeInAFolderFilledByCopyRemovesOnlyTheNamedMail() throws Exception {
        connect();
        login();
        command("a2", "CREATE \"" + folderName + "From\"");
        command("a3", "CREATE \"" + folderName + "To\"");
        command("a4", "SELECT \"" + folderName + "From\"");
        byte[] mail = "Subject: copied\r\n\r\nbody\r\n".getBytes("ISO-8859-1");
        for (int i = 0; i < 2; i++) {
            out.write(("a5 APPEND \"" + folderName + "From\" {" + mail.length + "}\r\n").getBytes("ISO-8859-1"));
            out.flush();
            in.readLine();
            out.write(mail);
            out.write("\r\n".getBytes("ISO-8859-1"));
            out.flush();
            readUntilTagged("a5");
        }
        assertTrue(command("a6", "UID COPY 1:* \"" + folderName + "To\"").contains("a6 OK [COPYUID"));
        command("a7", "SELECT \"" + folderName + "To\"");
        command("a8", "STORE 1:* +FLAGS.SILENT (\\Deleted)");
        String first = command("a9", "FETCH 1 (UID)").replaceAll("(?s).*UID (\\d+).*", "$1");
        String resp = command("b1", "UID EXPUNGE " + first);
        assertTrue(resp, resp.startsWith("* 1 EXPUNGE\n") && !resp.substring(1).contains("* 1 EXPUNGE"));
        resp = command("b2", "UID FETCH 1:* (FLAGS)");
        assertTrue(resp, resp.startsWith("* 1 FETCH (FLAGS (\\Deleted") && resp.contains("\nb2 OK"));
        command("b3", "LOGOUT");
    }

    @Test
    public void copyKeepsSeen() throws Exception {
        connect();
        login();
        command("a2", "CREATE \"" + folderName + "Seen/Copy\"");
        byte[] mail = "Subject: seen\r\n\r\nbody\r\n".getBytes("ISO-8859-1");
        out.write(("a3 APPEND \"" + folderName + "Seen\" {" + mail.length + "}\r\n").getBytes("ISO-8859-1"));
        out.flush();
        in.readLine();
        out.write(mail);
        out.write("\r\n".getBytes("ISO-8859-1"));
        out.flush();
        readUntilTagged("a3");
        command("a4", "SELECT \"" + folderName + "Seen\"");
        command("a5", "STORE 1 +FLAGS (\\Flagged \\Seen)");
        assertTrue(command("a6", "COPY 1 \"" + folderName + "Seen/Copy\"").contains("a6 OK"));
        String resp = command("a7", "SELECT \"" + folderName + "Seen/Copy\"");
        assertTrue(resp, resp.contains("* 1 EXISTS") && !resp.contains("UNSEEN"));
        resp = command("a8", "FETCH 1 (FLAGS)");
        assertTrue(resp, resp.contains("\\Flagged \\Seen"));
        command("a9", "LOGOUT");
    }

    @Test
    public void ownAppendAfterAnotherConnectionsAppendKeepsUidOrder() throws Exception {
        connect();
        login();
        command("a2", "CREATE \"" + folderName + "Order\"");
        command("a3", "SELECT \"" + folderName + "Order\"");
        BufferedReader firstIn = in;
        OutputStream firstOut = out;
        connect();
        login();
        command("a3", "SELECT \"" + folderName + "Order\"");
        byte[] mail = "Subject: order\r\n\r\nbody\r\n".getBytes("ISO-8859-1");
        // the other connection appends first, then the first one does before it hears of that mail
        String otherUid = null;
        for (int i = 0; i < 2; i++) {
            out.write(("a4 APPEND \"" + folderName + "Order\" {" + mail.length + "}\r\n").getBytes("ISO-8859-1"));
            out.flush();
            in.readLine();
            out.write(mail);
            out.write("\r\n".getBytes("ISO-8859-1"));
            out.flush();
            String resp = readUntilTagged("a4");
            if (otherUid == null) {
                otherUid = resp.replaceAll("(?s).*APPENDUID \\d+ (\\d+)\\].*", "$1");
                command("a5", "LOGOUT");
                in = firstIn;
                out = firstOut;
            }
        }
        String resp = command("a6", "FETCH 1 (UID)");
        assertTrue(resp, resp.startsWith("* 1 FETCH (UID " + otherUid + ")"));
        command("a7", "LOGOUT");
    }

    @Test
    public void envelopeKeepsANonAsciiSenderName() throws Exception {
        connect();
        login();
        command("a2", "CREATE \"" + folderName + "Names\"");
        command("a3", "SELECT \"" + folderName + "Names\"");
        byte[] mail = "From: =?ISO-8859-1?Q?J=FCrgen_M=FCller?= <juergen@example.org>\r\nSubject: names\r\n\r\nbody\r\n".getBytes("ISO-8859-1");
        out.write(("a4 APPEND \"" + folderName + "Names\" {" + mail.length + "}\r\n").getBytes("ISO-8859-1"));
        out.flush();
        in.readLine();
        out.write(mail);
        out.write("\r\n".getBytes("ISO-8859-1"));
        out.flush();
        readUntilTagged("a4");
        String resp = command("a5", "FETCH 1 (ENVELOPE)");
        String name = resp.replaceAll("(?s).*\"names\" \\(\\(\"([^\"]*)\" NIL \"juergen\".*", "$1");
        assertEquals(resp, "J\u00fcrgen M\u00fcller", javax.mail.internet.MimeUtility.decodeText(name));
        command("a6", "LOGOUT");
    }

    @Test
    public void renameIntoAnotherFolderTakesTheNewName() throws Exception {
        connect();
        login();
        command("a2", "CREATE \"" + folderName + "Top2/A\"");
        command("a3", "CREATE \"" + folderName + "Dest/C\"");
        assertTrue(command("a4", "RENAME \"" + folderName + "Top2/A\" \"" + folderName + "Dest/B\"").startsWith("a4 OK"));
        String resp = command("a5", "LIST \"\" \"" + folderName + "Dest/*\"");
        assertTrue(resp, resp.contains("\"" + folderName + "Dest/B\"") && !resp.contains("Dest/A"));
        command("a6", "LOGOUT");
    }
}
