package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;

/**
 * Clipboard of the web UI over HTTP (set-up of WebLoginTest): paste copies and moves into a folder
 * and adds to a group; the ask box of removing from a group keeps the selected ids.
 */
public class WebClipBoardTest {

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    private static DirectoryGroupObjectClientBean newGroup(SessionController sc, String name) throws Exception {
        DirectoryGroupObjectSessionFacade facade = new DirectoryGroupObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/Group"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        return (DirectoryGroupObjectClientBean) facade.create();
    }

    @Test
    public void pasteCopiesMovesAndAddsMembers() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        String stamp = "" + System.currentTimeMillis();
        FolderObjectClientBean source = WebFolderTest.newFolder(sc, files, "PasteSource_" + stamp);
        FolderObjectClientBean target = WebFolderTest.newFolder(sc, files, "PasteTarget_" + stamp);
        FolderObjectClientBean item = WebFolderTest.newFolder(sc, source, "Item");

        String empty = WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + target.getId(), null);
        assertTrue(empty, empty.contains("The clipboard is empty."));

        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + item.getId() + "&folderId=" + source.getId(), null);
        // the Paste of the target's entry in its parent's list: into the target
        String pasted = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.clipboard.PasteInto&objectIds="
            + target.getId() + "&objectId=" + target.getId() + "&folderId=" + files.getId() + "&portalTabNumber=2", null);
        assertTrue(pasted, pasted.contains("<!-- forward finishClipBoard -->"));
        GlobalObjectClientBean copy = target.getItem("Item");
        assertNotNull(copy);
        assertTrue(!copy.getId().equals(item.getId()));
        assertNotNull(source.getItem("Item"));

        FolderObjectClientBean moved = WebFolderTest.newFolder(sc, source, "Moved");
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCutAction.do?objectIds=" + moved.getId() + "&folderId=" + source.getId(), null);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + target.getId(), null);
        assertEquals(moved.getId(), target.getItem("Moved").getId());
        assertEquals(null, source.getItem("Moved"));

        DirectoryGroupObjectClientBean group = newGroup(sc, "PasteGroup_" + stamp);
        DirectoryGroupObjectClientBean member = newGroup(sc, "PasteMember_" + stamp);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + member.getId() + "&folderId=" + group.getId(), null);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + group.getId(), null);
        assertTrue(((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));
        sc.disconnect();
    }

    @Test
    public void askBoxOfRemoveFromGroupKeepsTheIds() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        String stamp = "" + System.currentTimeMillis();
        DirectoryGroupObjectClientBean group = newGroup(sc, "AskGroup_" + stamp);
        DirectoryGroupObjectClientBean member = newGroup(sc, "AskMember_" + stamp);
        group.addMember(member);

        String ask = WebLoginTest.request("GET", "/roiwebui_module/clipBoardRemoveFromGroupAction.do?ask=true&objectIds=" + member.getId()
            + "&folderId=" + group.getId() + "&portalTabNumber=1", null);
        assertTrue(ask, ask.contains("<p id=\"message\">Remove from the group</p>"));
        assertTrue(ask, ask.contains("Remove the selected entries from the group?"));
        assertTrue(((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));
        int start = ask.indexOf("id=\"ask\" href=\"/roiwebui") + "id=\"ask\" href=\"/roiwebui".length();
        String confirm = ask.substring(start, ask.indexOf('"', start)).replace("&amp;", "&");
        assertTrue(confirm, confirm.contains("collectItemsId="));
        assertTrue(confirm, !confirm.contains("objectIds="));

        String done = WebLoginTest.request("GET", confirm, null);
        assertTrue(done, done.contains("<!-- forward finishClipBoard -->"));
        assertTrue(!((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));
        sc.disconnect();
    }
}
