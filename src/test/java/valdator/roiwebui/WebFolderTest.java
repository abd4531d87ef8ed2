/*
 * Exercises the folder list, folder tree and generic edit mask pages of the web UI. Each test
 * sends HTTP requests through WebLoginTest.request and checks the HTML that comes back. It also
 * creates and reads the objects behind those pages directly, through an admin SessionController
 * from TestHost. Every test first calls login(), which installs a fresh cookie store so that the
 * session cookie of the login POST carries over to that test's later requests. Folders are created
 * under /valdator/roi/Files by newFolder, with names ending in the current time so that repeated
 * runs and other tests sharing the server do not clash.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Folder list, folder tree and generic edit mask of the web UI over HTTP against the started
 * program (set-up of WebLoginTest).
 */
public class WebFolderTest {

    /**
     * Reuses the shared server start; WebLoginTest.start returns at once when an earlier test
     * class has already filled in its base address.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    /**
     * Replaces the JVM-wide cookie handler with an empty store that accepts every cookie, so no
     * session from an earlier test leaks in, then posts the admin credentials. The resulting
     * session cookie is what the following request calls send. The password comes from a system
     * property and is URL-encoded because it becomes part of a form body. WebMaskTest logs in the
     * same way.
     */
    static void login() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        WebLoginTest.request("POST", "/roiwebui_module/login.do", "userName=" + WebLoginTest.admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
    }

    /**
     * Creates a folder called name inside parent through the session facade, in its own
     * transaction, and returns the created bean. WebMaskTest uses it too.
     */
    static FolderObjectClientBean newFolder(SessionController sc, FolderObjectClientBean parent, String name) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Checks that a new folder shows up in the list of Files as a row with its id and a link into
     * it. It then checks that the folder itself, being empty, lists no entries but still shows the
     * path navigation.
     */
    @Test
    public void folderListShowsCreatedFolder() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        String name = "ListFolder_" + System.currentTimeMillis();
        FolderObjectClientBean folder = newFolder(sc, files, name);
        // newest first, so that the folder is on the first page however many other tests left in Files
        String list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + files.getId()
            + "&sortAttribute=date&sortDirection=desc", null);
        // The page carries an HTML comment naming the forward the action took, which tells which
        // view produced the answer.
        assertTrue(list, list.contains("<!-- forward showDefaultFileList -->"));
        assertTrue(list, list.contains("<tr class=\"listEntry\" id=\"entry_" + folder.getId() + "\">"));
        // The ampersand in the link's query is written as &amp; in the HTML, so the test looks for
        // the escaped form.
        assertTrue(list, list.contains("folderId=" + folder.getId() + "&amp;chainId="));
        assertTrue(list, list.contains(">" + name + "</a>"));
        // into the folder: the breadcrumb leads back to Files
        String sub = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + folder.getId(), null);
        assertTrue(sub, sub.contains("id=\"pathNavigation\""));
        // The new folder has no items, so no row with an entry_ id may appear.
        assertTrue(sub, !sub.contains("id=\"entry_"));
        sc.disconnect();
    }

    /**
     * Builds parent with the children Alpha and Beta, and Deeper below Alpha, then loads the tree
     * rooted at parent. Only the first level is drawn, so Deeper stays hidden until Alpha is
     * opened with the chain id read from the page.
     */
    @Test
    public void treeRendersChildren() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FolderObjectClientBean parent = newFolder(sc, files, "TreeParent_" + System.currentTimeMillis());
        FolderObjectClientBean childA = newFolder(sc, parent, "Alpha");
        FolderObjectClientBean childB = newFolder(sc, parent, "Beta");
        newFolder(sc, childA, "Deeper");
        String tree = WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?startFolderId=" + parent.getId(), null);
        assertTrue(tree, tree.contains("<!-- forward showFolderTree -->"));
        int a = tree.indexOf(">Alpha</a>");
        int b = tree.indexOf(">Beta</a>");
        // Requires both names to be found with Alpha before Beta; a > 0 and b > a together also
        // rule out indexOf returning -1.
        assertTrue(tree, a > 0 && b > a);
        // Alpha has a sub folder (plus button), Beta has no items (gray)
        assertTrue(tree, tree.contains("btnPlus.gif"));
        assertTrue(tree, tree.contains("class=\"node_gray\">Beta</a>"));
        // Beta's id inside an escape call shows that the node is addressed by id in the tree's
        // script links.
        assertTrue(tree, tree.contains("escape('" + childB.getId() + "')"));
        assertTrue(tree, !tree.contains(">Deeper</a>"));
        // open Alpha: its child shows
        int anchor = tree.indexOf("openCloseTree(escape('") + "openCloseTree(escape('".length();
        String chainId = tree.substring(anchor, tree.indexOf("'", anchor));
        String opened = WebLoginTest.request("GET", "/roiwebui_module/folderTreeLoad.do?startFolderId=" + parent.getId()
            + "&openClose=" + chainId, null);
        assertTrue(opened, opened.contains(">Deeper</a>"));
        assertTrue(opened, opened.contains("btnMinus.gif"));
        // by path, the start node is Files
        String byPath = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.FolderTree", null);
        // Opened through the FolderTree parameter rather than an id, the tree starts at Files, so
        // the id of Files appears in its escape links.
        assertTrue(byPath, byPath.contains("escape('" + files.getId() + "')"));
        sc.disconnect();
    }

    /**
     * Opens the mail filter edit mask in a new folder and creates a filter called FirstName by
     * posting the form. It then reopens the filter by its id, saves it as ChangedName and checks
     * the stored name through the session.
     */
    @Test
    public void editMaskSavesChangedName() throws Exception {
        login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FolderObjectClientBean folder = newFolder(sc, files, "MaskFolder_" + System.currentTimeMillis());
        String mask = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=MailFilterObject&folderId="
            + folder.getId() + "&portalTabNumber=2", null);
        assertTrue(mask, mask.contains("<!-- forward showEditMask -->"));
        assertTrue(mask, mask.contains("name=\"name\""));
        assertTrue(mask, mask.contains("<td id=\"actualPathDisplay\">"));
        // Fields shared by both saves. The first post adds only name; the second adds objectIds as
        // well, and the final check on that id's name shows that this save changed the existing
        // filter.
        String form = "editMaskName=MailFilterObject&folderId=" + folder.getId() + "&portalTabNumber=2&myTabNumber=1"
            + "&action=1&movePathId=" + folder.getId() + "&linkBack=false&active=true&filterList=-1";
        String created = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form + "&name=FirstName");
        assertTrue(created, created.contains("<!-- forward closeTab -->"));
        // After saving, the answer leads back to the portal tab given as portalTabNumber=2.
        assertTrue(created, created.contains("portalWindow.do?tabNumber=2\""));
        // The filter is found by name inside the new folder, which shows the save placed it there.
        GlobalObjectClientBean filter = folder.getItem("FirstName");
        assertTrue(filter instanceof MailFilterObjectClientBean);

        String edit = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=MailFilterObject&objectIds="
            + filter.getId() + "&folderId=" + folder.getId(), null);
        assertTrue(edit, edit.contains("value=\"FirstName\""));
        assertTrue(edit, edit.contains("name=\"objectIds\" value=\"" + filter.getId() + "\""));
        String saved = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form + "&objectIds=" + filter.getId()
            + "&name=ChangedName");
        assertTrue(saved, saved.contains("<!-- forward closeTab -->"));
        // Read back through the admin session rather than from a page, so the check is on what was
        // stored.
        assertEquals("ChangedName", sc.getGlobalObjectById(filter.getId()).getName());
        sc.disconnect();
    }
}
