/*
 * Tests menus and lists of the web UI over HTTP: the toolbar menus of a folder and a mail, and the
 * pull-down menus of folder lists. It also covers the list link of a mail, the quick search and
 * folder history after a text index run, and the event assistance list of changes made by another
 * user. Objects are set up directly with a session: folders through the folder facade, and mails
 * by parsing a small message with EmlParser. Like the other web test classes, it shares the server
 * started by WebLoginTest.start and logs in with a fresh cookie store before each test's requests.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Menus, list controllers, search and event assistance lists of the web UI over HTTP against the
 * started program (set-up of WebLoginTest).
 */
public class WebMenuListTest {

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    /**
     * Starts from an empty cookie store, so each test gets a session of its own.
     */
    private static void login() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        WebLoginTest.request("POST", "/roiwebui_module/login.do", "userName=" + WebLoginTest.admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
    }

    /**
     * Looks the parent up by path, so the parent must already exist, then creates the folder in
     * its own transaction.
     */
    private static FolderObjectClientBean newFolder(SessionController sc, String path, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath(path));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Parses a minimal message of headers, a blank line and a body into a mail object in folder.
     * The mail status is set to outbox before parsing, and cleanUp runs once the mail is returned.
     */
    private static MailObjectClientBean newMail(SessionController sc, FolderObjectClientBean folder, String subject) throws Exception {
        EmlParser parser = new EmlParser(sc);
        parser.setDestinationFolder(folder);
        // Lines end in CR LF, and the text is encoded as ISO-8859-1, whose bytes equal the plain
        // ASCII characters used here.
        parser.setInputStream(new java.io.ByteArrayInputStream(("From: Erika <erika@example.org>\r\nTo: max@example.org\r\nSubject: "
            + subject + "\r\nDate: Mon, 2 Jan 2023 10:00:00 +0100\r\n\r\nHello\r\n").getBytes("ISO-8859-1")));
        parser.setMailStatus(MailObjectClientBean.MAILSTATUS_OUTBOX);
        MailObjectClientBean mail = parser.doParse();
        parser.cleanUp();
        return mail;
    }

    @Test
    public void menusOfObjectsAndListsOpenTheirActions() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        GlobalObjectClientBean files = sc.findGlobalObjectByPath("/valdator/roi/Files");
        FolderObjectClientBean folder = newFolder(sc, "/valdator/roi/Files", "MenuFolder_" + System.currentTimeMillis());
        MailObjectClientBean mail = newMail(sc, folder, "Menu mail");
        // The toolbar menu answers as JSON. The menu of a folder is named menu.Folder and offers
        // paste and folder history.
        String folderMenu = WebLoginTest.request("GET", "/roiwebui_module/toolbarMenuLoad.do?objectId=" + folder.getId()
            + "&folderId=" + files.getId(), null);
        assertTrue(folderMenu, folderMenu.contains("\"menuName\":\"menu.Folder\""));
        assertTrue(folderMenu, folderMenu.contains("\"parameterIdentifier\":\"parameter.clipboard.PasteInto\""));
        assertTrue(folderMenu, folderMenu.contains("\"text\":\"Folder history\""));
        String mailMenu = WebLoginTest.request("GET", "/roiwebui_module/toolbarMenuLoad.do?objectId=" + mail.getId()
            + "&folderId=" + folder.getId(), null);
        assertTrue(mailMenu, mailMenu.contains("\"parameterIdentifier\":\"parameter.mailarea.ViewInPortalWindow\""));
        assertTrue(mailMenu, mailMenu.contains("\"parameterIdentifier\":\"parameter.locking.HardLock\""));
        // the pull-down menu of the Files area, and an entry followed through executeAction.do
        String list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + files.getId(), null);
        assertTrue(list, list.contains("executeAction.do?parameterIdentifier=parameter.ShowFolderHistory&amp;folderId=" + files.getId()));
        // Follows the event assistance entry through executeAction.do with the object and folder
        // ids a menu link carries. It ends with the same finish message as toEventAssistance.do.
        String finish = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.ToEventAssistance&objectIds="
            + folder.getId() + "&objectId=" + folder.getId() + "&folderId=" + files.getId(), null);
        assertTrue(finish, finish.contains("The objects were added to the event assistance."));
        // a folder with no area of its own (a user's INBOX) has the pull-down menu with Paste, its entries open the folder
        GlobalObjectClientBean inbox = sc.findGlobalObjectByPath("/Home/" + WebLoginTest.admin() + "/Mail/INBOX");
        list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + inbox.getId(), null);
        assertTrue(list, list.contains("parameter.clipboard.Paste&amp;folderId=" + inbox.getId() + "&amp;objectId=" + inbox.getId() + "\""));
        // a portal menu entry in its folder's list: its text, linked to its action
        GlobalObjectClientBean controlPanel = sc.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/DefaultMandator/ControlPanel");
        list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + controlPanel.getId(), null);
        assertTrue(list, list.contains("executeAction.do?parameterIdentifier=parameter.FolderTree\">Folders</a>"));
        sc.disconnect();
    }

    @Test
    public void aMailInAFolderListLinksToItsViewMask() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = newFolder(sc, "/valdator/roi/Files", "MailList_" + System.currentTimeMillis());
        MailObjectClientBean mail = newMail(sc, folder, "Subject of the list");
        String list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + folder.getId(), null);
        assertTrue(list, list.contains("href=\"/roiwebui/roiwebui_module/genericViewMaskLoad.do?viewMaskName=MailObjectView&amp;objectIds="
            + mail.getId() + "\">Subject of the list</a>"));
        sc.disconnect();
    }

    /**
     * Creates History_ plus name in Files, with a folder called name inside it, and puts the inner
     * folder into the text index by hand. It then finds that folder by quick search, and in the
     * folder history of its parent, which queries inpath of the parent id.
     */
    @Test
    public void quickSearchAndFolderHistoryListTheHits() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        String name = "wombat" + System.currentTimeMillis();
        FolderObjectClientBean folder = newFolder(sc, "/valdator/roi/Files", "History_" + name);
        FolderObjectClientBean item = newFolder(sc, "/valdator/roi/Files/History_" + name, name);
        // one pass of the text index service over the queued object
        RoiTransactionHandler rth = new RoiTransactionHandler();
        // Queues the inner folder for indexing by inserting its id into TOTEXTINDEX, in a
        // transaction ended before the ids are fetched.
        rth.begin();
        java.sql.PreparedStatement ps = new ConnectionUtils(sc).getConnection().prepareStatement("insert into TOTEXTINDEX (ID) values (?)");
        ps.setLong(1, item.getId().longValue());
        ps.executeUpdate();
        ps.close();
        rth.end();
        // Fetches up to 100 queued ids; their count is passed as amount0 to buildIndex.
        Vector ids = sc.getNextIdsForIndexing(100, null, "totextindex", false);
        TextIndexAmountBean amount = new TextIndexAmountBean();
        amount.setAmount0(ids.size());
        rth = new RoiTransactionHandler();
        rth.begin();
        sc.buildIndex(amount, null);
        rth.end();

        String row = "<tr class=\"listEntry\" id=\"entry_" + item.getId() + "\">";
        String search = WebLoginTest.request("GET", "/roiwebui_module/searchListLoadAction.do?searchText=" + name + "&quickSearchName=All", null);
        assertTrue(search, search.contains("<!-- forward showSearchList -->"));
        assertTrue(search, search.contains(row));
        assertTrue(search, search.contains(">Files/History_" + name + "</a>"));
        String history = WebLoginTest.request("GET", "/roiwebui_module/showFolderHistory.do?objectIds=" + folder.getId(), null);
        assertTrue(history, history.contains("<span id=\"query\">inpath:" + folder.getId() + "</span>"));
        assertTrue(history, history.contains(row));
        sc.disconnect();
    }

    /**
     * Logs into the web UI as admin but creates the folders as the system user, so the changes
     * come from another user. The list must show the folder in Files and leave out the one under
     * /DummyFolder.
     */
    @Test
    public void eventAssistanceListsWhatOthersChanged() throws Exception {
        login();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(System.getProperty("valdator.roi.system.User"));
        credential.setPassWord(System.getProperty("valdator.roi.system.Password"));
        SessionController system = SessionController.connect(credential);
        // an entry outside the areas is left out of the list, and out of its count
        newFolder(system, "/DummyFolder", "Hidden_" + System.currentTimeMillis());
        FolderObjectClientBean folder = newFolder(system, "/valdator/roi/Files", "Changed_" + System.currentTimeMillis());
        String list = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.EventAssistanceList", null);
        // Reads the number shown in itemCount; (?s) lets .* cross line ends, so the whole page
        // reduces to the digits.
        int count = Integer.parseInt(list.replaceAll("(?s).*<span id=\"itemCount\">(\\d+)</span>.*", "$1"));
        // At most 20 rows are shown, so the rows counted by splitting on the row start must equal
        // the count or 20, whichever is smaller. Splitting yields one more piece than there are
        // rows, hence the minus one.
        assertEquals(list, Math.min(count, 20), list.split("<tr class=\"listEntry\"").length - 1);
        assertTrue(list, list.contains("<h1>Event assistance</h1>"));
        assertTrue(list, list.contains("<tr class=\"listEntry\" id=\"entry_" + folder.getId() + "\">"));
        assertTrue(list, list.contains(">" + folder.getName() + "</a>"));
        system.disconnect();
    }
}
