/*
 * Checks single pages of the web UI against the server started by WebLoginTest. Most tests prepare
 * data directly through an admin SessionController, log in with WebFolderTest.login, fetch pages
 * through WebLoginTest.request and match fixed HTML fragments or regular expressions. The mail
 * test first delivers a real multipart message through the program's SMTP server with JavaMail,
 * then follows the mail through its view mask tabs as attachments and a note are added. Folders
 * these tests create get timestamped names. Because the cookie state is global, a test that clears
 * it ends up logged out.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.test.CreateNoteObject;
import valdator.roiprotocols.smtpextern.server.SmtpExternServer;

/**
 * Pages of the web UI over HTTP against the started program (set-up of WebLoginTest): the mail
 * view, the small pages and checks, a wiki page saved without a path, the control bar, the version
 * list and the images.
 */
public class WebPagesTest {

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    @Test
    public void mailViewShowsBodyAndAttachments() throws Exception {
        // Binding port 0 and closing the socket again yields a port that was free a moment ago,
        // which both the SMTP server and the client below then use.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // Set before startServer so the server listens on the port the JavaMail session connects
        // to.
        System.setProperty("valdator.roiprotocols.smtpextern.Port", "" + port);
        SmtpExternServer server = SmtpExternServer.startServer();
        String subject = "view mask " + System.currentTimeMillis();
        String admin = System.getProperty("valdator.roi.admin.User");
        try {
            Properties properties = new Properties();
            properties.put("mail.smtp.host", "localhost");
            properties.put("mail.smtp.port", "" + port);
            // With auth enabled, JavaMail logs in with the user and password given to
            // transport.connect below, here the admin credentials.
            properties.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(properties);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress("carol@example.org"));
            // Addressed to the admin user at localhost, so delivery ends up in that user's INBOX,
            // which is searched below.
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(admin + "@localhost"));
            message.setSubject(subject);
            // These headers are turned into values of option lists; the view below must show
            // "Private" and map "1 (Highest)" to "High".
            message.setHeader("Sensitivity", "Private");
            message.setHeader("X-Priority", "1 (Highest)");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            // The angle brackets check HTML escaping in the view, and the newline must become a
            // <br>.
            body.setText("Hello <admin>,\nthe report is attached.", "UTF-8");
            multipart.addBodyPart(body);
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setText("a;b\n1;2\n", "UTF-8");
            attachment.setDisposition(MimeBodyPart.ATTACHMENT);
            attachment.setFileName("report.csv");
            multipart.addBodyPart(attachment);
            message.setContent(multipart);
            message.saveChanges();
            Transport transport = session.getTransport("smtp");
            transport.connect("localhost", port, admin, System.getProperty("valdator.roi.admin.Password"));
            transport.sendMessage(message, message.getAllRecipients());
            transport.close();
        } finally {
            // The server stops even when sending fails; by then the message is expected to be
            // stored.
            server.stopServer();
        }
        SessionController sc = TestHost.adminSession();
        // The mail is found by its timestamped subject; if several items matched, the loop would
        // keep the last one.
        GlobalObjectClientBean[] mails = ((FolderObjectClientBean) sc.findGlobalObjectByPath("/Home/" + admin + "/Mail/INBOX")).getItems();
        GlobalObjectClientBean mail = null;
        for (int i = 0; mails != null && i < mails.length; i++) {
            if (mails[i] instanceof MailObjectClientBean && subject.equals(((MailObjectClientBean) mails[i]).getSubject())) {
                mail = mails[i];
            }
        }
        assertTrue("mail " + subject, mail != null);
        WebFolderTest.login();
        String view = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&objectIds=" + mail.getId(), null);
        assertTrue(view, view.contains("<td id=\"subject\">" + subject + "</td>"));
        assertTrue(view, view.contains("<td id=\"fromAddress\">carol@example.org</td>"));
        // the received headers are values of the sensitivity and priority option lists
        assertTrue(view, view.contains("<td id=\"sensitivity\">Private</td>"));
        assertTrue(view, view.contains("<td id=\"priority\">High</td>"));
        // (?s) lets .* span lines, and \r? accepts either line ending before the <br>, so the text
        // is shown escaped with its line break kept.
        assertTrue(view, view.matches("(?s).*<div id=\"mailText\">Hello &lt;admin&gt;,\r?<br>the report is attached.</div>.*"));
        // The attachment must be offered as a download link under /roiwebui/files/ followed by a
        // numeric path part and its file name.
        assertTrue(view, view.matches("(?s).*<a href=\"/roiwebui/files/\\d+/report.csv\">report.csv</a>.*"));
        // an object attached to the mail is listed on the attachments tab (ObjectInfoPath list controllers)
        Long folderId = sc.findGlobalObjectByPath("/DummyFolder").getId();
        // The folder is copied to the clipboard and then attached to the mail, so the Attachments
        // tab must list it with a link to its file list.
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + folderId + "&folderId=-1", null);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardAttachAction.do?objectIds=" + mail.getId() + "&folderId=-1", null);
        String tab = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&openTabName=Attachments&objectIds="
            + mail.getId(), null);
        assertTrue(tab, tab.contains("defaultFileListLoadAction.do?folderId=" + folderId + "\">DummyFolder</a>"));
        tab = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&openTabName=StorageArea&objectIds="
            + mail.getId(), null);
        // The storage area tab must list the INBOX folder, found by its id, as the place where the
        // mail is kept.
        assertTrue(tab, tab.matches("(?s).*<ul id=\"storageAreaItemList\"><li><a href=\"[^\"]*folderId=" + sc.findGlobalObjectByPath("/Home/" + admin
            + "/Mail/INBOX").getId() + "&amp;[^>]*>[^<]*INBOX</a></li></ul>.*"));
        // a note made on the mail by the note tool is listed on the notes tab (NoteObjectsView list controllers)
        CreateNoteObject.main(new String[] { admin, System.getProperty("valdator.roi.admin.Password"), "" + mail.getId() });
        tab = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&openTabName=Notes&objectIds="
            + mail.getId(), null);
        assertTrue(tab, tab.contains("<td class=\"noteText\">Das ist eine Notiz!</td>"));
        // an attached mail links to its view mask, as in the search list
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + mail.getId() + "&folderId=-1", null);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardAttachAction.do?objectIds=" + mail.getId() + "&folderId=-1", null);
        tab = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&openTabName=Attachments&objectIds="
            + mail.getId(), null);
        assertTrue(tab, tab.contains("genericViewMaskLoad.do?viewMaskName=MailObjectView&amp;objectIds=" + mail.getId() + "\">" + subject + "</a>"));
        sc.disconnect();
    }

    @Test
    public void plainMailTextShowsAsWritten() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = WebFolderTest.newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
            "PlainMail_" + System.currentTimeMillis());
        EmlParser parser = new EmlParser(sc);
        parser.setDestinationFolder(folder);
        // The body holds both a literal "&lt;" and a bare "<"; the view must escape both, so
        // "&lt;" becomes "&amp;lt;" and "<" becomes "&lt;".
        parser.setInputStream(new ByteArrayInputStream(("From: carol@example.org\r\nTo: max@example.org\r\nSubject: Entities\r\n"
            + "Content-Type: text/plain; charset=UTF-8\r\n\r\nIn HTML, write &lt; for <.\r\n").getBytes("UTF-8")));
        MailObjectClientBean mail = parser.doParse();
        // cleanUp is called after doParse, once the returned mail is in hand.
        parser.cleanUp();
        WebFolderTest.login();
        String view = WebLoginTest.request("GET", "/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&objectIds=" + mail.getId(), null);
        assertTrue(view, view.contains("<div id=\"mailText\">In HTML, write &amp;lt; for &lt;."));
        sc.disconnect();
    }

    @Test
    public void descriptionAndPreview() throws Exception {
        SessionController sc = TestHost.adminSession();
        GlobalObjectClientBean folder = sc.findGlobalObjectByPath("/valdator/roi/Files");
        // The newline in the description must come out as <br> on the description page.
        folder.setDescription("Shared files\nof everybody");
        WebFolderTest.login();
        String page = WebLoginTest.request("GET", "/roiwebui_module/showDescription.do?objectId=" + folder.getId(), null);
        assertTrue(page, page.contains("<td id=\"name\">Files</td>"));
        assertTrue(page, page.contains("<td id=\"description\">Shared files<br>of everybody</td>"));
        page = WebLoginTest.request("GET", "/roiwebui_module/preview.do", null);
        assertTrue(page, page.contains("<p id=\"previewInstalled\">No preview module is installed.</p>"));
        // A new empty cookie manager drops the session, so the same description page must now
        // forward to sessionTimeOut.
        java.net.CookieHandler.setDefault(new java.net.CookieManager());
        page = WebLoginTest.request("GET", "/roiwebui_module/showDescription.do?objectId=" + folder.getId(), null);
        assertTrue(page, page.contains("<!-- forward sessionTimeOut -->"));
        sc.disconnect();
    }

    @Test
    public void existenceChecksRunAsTheCheckedUser() throws Exception {
        SessionController sc = TestHost.adminSession();
        String user = "checkaccess" + System.currentTimeMillis();
        // A user with a unique name, created through UserManager, whose id is passed to
        // checkUserAccess below.
        Long userId = new UserManager(sc).createUser(user, "pw" + user, false).getId();
        Long bundleId = sc.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT").getId();
        WebFolderTest.login();
        String check = "/roiwebui_module/checkMetaDbEntryExistance.do?folderId=" + bundleId + "&name=roiwebui";
        String page = WebLoginTest.request("GET", check, null);
        assertTrue(page, page.contains("<td id=\"isExistant\">Yes</td>"));
        assertTrue(page, page.contains("<td id=\"hasWriteAccess\">Yes</td>"));
        // GLOBALOBJECT is given with no object id, and the check must answer No.
        page = WebLoginTest.request("GET", "/roiwebui_module/checkObjectExistance.do?className=GLOBALOBJECT", null);
        assertTrue(page, page.contains("<td id=\"isExistant\">No</td>"));
        // After checkUserAccess with the new user's id, the same check reports no write access;
        // after disableCheckUserAccess it reports Yes again, so the checks follow the chosen user.
        WebLoginTest.request("GET", "/roiwebui_module/checkUserAccess.do?objectIds=" + userId, null);
        page = WebLoginTest.request("GET", check, null);
        assertTrue(page, page.contains("<td id=\"hasWriteAccess\">No</td>"));
        WebLoginTest.request("GET", "/roiwebui_module/disableCheckUserAccess.do", null);
        page = WebLoginTest.request("GET", check, null);
        assertTrue(page, page.contains("<td id=\"hasWriteAccess\">Yes</td>"));
        sc.disconnect();
    }

    @Test
    public void wikiPageSavedWithoutPathWhereNoPageExists() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = WebFolderTest.newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
            "WikiSave_" + System.currentTimeMillis());
        WebFolderTest.login();
        // wikiPath is empty and firstWikiFile is true; the save must still close the tab and store
        // the page in the folder, with the title as its description.
        String saved = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", "editMaskName=D4wWikiFile&folderId=" + folder.getId()
            + "&firstWikiFile=true&wikiPath=&title=Saved+title&text=Saved+text");
        assertTrue(saved, saved.contains("<!-- forward closeTab -->"));
        // The folder was created empty just above, so its first item is the saved wiki page.
        assertEquals("Saved title", folder.getItems()[0].getDescription());
        sc.disconnect();
    }

    @Test
    public void controlBarAndNextAction() throws Exception {
        SessionController sc = TestHost.adminSession();
        Long folderId = sc.findGlobalObjectByPath("/DummyFolder").getId();
        WebFolderTest.login();
        // folderId=7 is not checked against real data; it must simply appear unchanged in the
        // description link next to objectIds and objectId.
        String bar = WebLoginTest.request("GET", "/roiwebui_module/portalWindowControlBarLoad.do?quickActionSet=DefaultSet&objectIds=" + folderId
            + "&folderId=7&windowDescription=Title", null);
        assertTrue(bar, bar.contains("title=\"Description\" href=\"/roiwebui/roiwebui_module/showDescription.do?objectIds=" + folderId + "&amp;objectId="
            + folderId + "&amp;folderId=7\""));
        assertTrue(bar, bar.contains("src=\"/roiwebui/imageservlet/info.gif?noCache="));
        // checkLoginExternal with nextAction must embed the matching executeAction URL as the src
        // of the window it returns.
        String window = WebLoginTest.request("GET", "/roiwebui_module/checkLoginExternal.do?nextAction=parameter.Versions", null);
        assertTrue(window, window.contains("src=\"/roiwebui/roiwebui_module/executeAction.do?parameterIdentifier=parameter.Versions\""));
        sc.disconnect();
    }

    @Test
    public void versionListShowsVersionAndDate() throws Exception {
        WebFolderTest.login();
        String list = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.Versions", null);
        // The row must show the module, an empty cell, version 4.4.2 twice and a date in the form
        // dd.dd.dddd dd:dd.
        assertTrue(list, list.matches("(?s).*<td align=\"left\">roiwebuimodule</td><td align=\"left\"></td><td align=\"left\">4\\.4\\.2</td>"
            + "<td align=\"left\">4\\.4\\.2</td><td align=\"left\">\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d</td>.*"));
    }

    @Test
    public void everyImageNameResolves() throws Exception {
        String[] names = new String[] { "/imageservlet/btnPlus.gif", "/imageservlet/icons/small/home.gif?noCache=1", "/imageservlet/folder_yellow_open.png",
            "/images/default/wikinoimage.jpg" };
        for (int i = 0; i < names.length; i++) {
            // No login is used here; each name, whether gif, png or jpg, must answer 200 with the
            // content type image/gif.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + valdator.host.RoiServer.startWeb() + "/roiwebui" + names[i])
                .openConnection();
            assertEquals(names[i], 200, connection.getResponseCode());
            assertEquals(names[i], "image/gif", connection.getContentType());
        }
    }

    @Test
    public void treeAsksForChangedPaths() throws Exception {
        SessionController sc = TestHost.adminSession();
        WebFolderTest.login();
        // Loading the tree for a path comes first; after that, checkUpdates answers "false" until
        // an update event for that path arrives.
        WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?path=/valdator/roi/Files", null);
        assertEquals("false", WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?checkUpdates=true", null));
        new MessageUtils().sendUpdatePathEvent(sc.findGlobalObjectByPath("/valdator/roi/Files"), null);
        String answer = "false";
        // Polls every 100 ms for up to 100 rounds, about 10 seconds, until the update event sent
        // above turns the answer to "true".
        for (int i = 0; i < 100 && answer.equals("false"); i++) {
            Thread.sleep(100);
            answer = WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?checkUpdates=true", null);
        }
        assertEquals("true", answer);
        // Loading the path again must reset the flag, so the next checkUpdates answers "false".
        WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?path=/valdator/roi/Files", null);
        assertEquals("false", WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?checkUpdates=true", null));
        sc.disconnect();
    }

    @Test
    public void mailFilterActionsAsOptionList() throws Exception {
        SessionController sc = TestHost.adminSession();
        Long folderId = sc.findGlobalObjectByPath("/DummyFolder").getId();
        WebFolderTest.login();
        String mask = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=MailFilterObject&folderId=" + folderId, null);
        // The filter actions must appear as an option list whose values are numbers, with the
        // label on its own line between newlines and value 3 selected.
        assertTrue(mask, mask.contains("<option value=\"3\" selected=\"selected\">\nSend an answer\n</option>"));
        assertTrue(mask, mask.contains("<option value=\"1\">\nMove to a folder\n</option>"));
        sc.disconnect();
    }
}
