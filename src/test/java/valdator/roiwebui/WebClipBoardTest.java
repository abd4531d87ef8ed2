/*
 * Exercises the web UI's clipboard by requesting its action URLs, then checks the result through
 * an admin session. Copy makes a new object and leaves the original. Cut followed by paste moves
 * the object with its id. Paste into a group makes a member. A bad id among several is reported
 * but does not stop the others. Removal from a group or a role goes through an ask page whose
 * confirm link carries the selection under collectItemsId. The clipboard lives in the web session
 * between requests, so each paste is preceded by a copy or cut in the same login.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;

/**
 * Clipboard of the web UI over HTTP (set-up of WebLoginTest): paste copies and moves into a folder
 * and adds to a group; a group's list shows its members, whose row menu removes them after the ask box
 * (which keeps the selected ids), and a role's list its entries, removed the same way.
 */
public class WebClipBoardTest {

    @BeforeClass
    public static void start() throws Exception {
        // Runs the WebLoginTest set-up once before any test of this class.
        WebLoginTest.start();
    }

    /**
     * Creates a directory group named name under Administration/Group in one transaction; the cast
     * assumes the facade returns a group bean.
     */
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

        // Nothing has been copied since the fresh login, so paste answers with the empty-clipboard
        // message and changes nothing.
        String empty = WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + target.getId(), null);
        assertTrue(empty, empty.contains("The clipboard is empty."));

        // folderId names the folder the item is copied from; only the clipboard changes here.
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + item.getId() + "&folderId=" + source.getId(), null);
        // the Paste of the target's entry in its parent's list: into the target
        String pasted = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.clipboard.PasteInto&objectIds="
            + target.getId() + "&objectId=" + target.getId() + "&folderId=" + files.getId() + "&portalTabNumber=2", null);
        // finishClipBoard marks that the paste went through.
        assertTrue(pasted, pasted.contains("<!-- forward finishClipBoard -->"));
        GlobalObjectClientBean copy = target.getItem("Item");
        assertNotNull(copy);
        assertTrue(!copy.getId().equals(item.getId()));
        assertNotNull(source.getItem("Item"));

        FolderObjectClientBean moved = WebFolderTest.newFolder(sc, source, "Moved");
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCutAction.do?objectIds=" + moved.getId() + "&folderId=" + source.getId(), null);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + target.getId(), null);
        // After cut and paste the target holds the same object by id, and the source no longer
        // finds it (getItem gives null).
        assertEquals(moved.getId(), target.getItem("Moved").getId());
        assertEquals(null, source.getItem("Moved"));

        DirectoryGroupObjectClientBean group = newGroup(sc, "PasteGroup_" + stamp);
        DirectoryGroupObjectClientBean member = newGroup(sc, "PasteMember_" + stamp);
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + member.getId() + "&folderId=" + group.getId(), null);
        // Pasting a group into a group does not copy it into a folder; it adds the copied group as
        // a member.
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + group.getId(), null);
        // The group is re-read by id so the membership check sees the state after the paste.
        assertTrue(((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));
        sc.disconnect();
    }

    @Test
    public void copyWithABadIdShowsTheErrorAndCopiesTheOthers() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        String stamp = "" + System.currentTimeMillis();
        FolderObjectClientBean source = WebFolderTest.newFolder(sc, files, "BadIdSource_" + stamp);
        FolderObjectClientBean target = WebFolderTest.newFolder(sc, files, "BadIdTarget_" + stamp);
        FolderObjectClientBean first = WebFolderTest.newFolder(sc, source, "First");
        FolderObjectClientBean second = WebFolderTest.newFolder(sc, source, "Second");
        // The ids are first, then the non-id "x", then second.
        String copied = WebLoginTest.request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + first.getId() + ",x," + second.getId()
            + "&folderId=" + source.getId(), null);
        // The bad id leads to the message box forward.
        assertTrue(copied, copied.contains("<!-- forward showFunctionIFMsgBox -->"));
        WebLoginTest.request("GET", "/roiwebui_module/clipBoardPasteAction.do?folderId=" + target.getId(), null);
        // Both valid objects still reach the clipboard and are pasted, so the bad id in the middle
        // does not cut the list short.
        assertNotNull(target.getItem("First"));
        assertNotNull(target.getItem("Second"));
        sc.disconnect();
    }

    @Test
    public void aGroupsListShowsItsMemberWhoseMenuRemovesIt() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        String stamp = "" + System.currentTimeMillis();
        DirectoryGroupObjectClientBean group = newGroup(sc, "AskGroup_" + stamp);
        DirectoryGroupObjectClientBean member = newGroup(sc, "AskMember_" + stamp);
        // The membership is set directly through the bean, so the pages below only have to show
        // it.
        group.addMember(member);

        // the group's entry in its folder's list opens the group's list: the member with its name and type
        String groups = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId="
            + sc.findGlobalObjectByPath("/valdator/roi/Administration/Group").getId(), null);
        // In the Group folder's list, the group's entry links to the group's own list.
        assertTrue(groups, groups.contains("defaultFileListLoadAction.do?folderId=" + group.getId()));
        String list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + group.getId(), null);
        // Rows are keyed entry_<member id>, and the row shows the member's name and the type
        // Group.
        assertTrue(list, list.contains("<tr class=\"listEntry\" id=\"entry_" + member.getId() + "\">"));
        assertTrue(list, list.contains(">AskMember_" + stamp + "</a></td><td align=\"left\">Group</td></tr>"));
        // the member's row menu
        String menu = WebLoginTest.request("GET", "/roiwebui_module/toolbarMenuLoad.do?objectId=" + member.getId() + "&folderId=" + group.getId(), null);
        // The row menu comes back as JSON-like text, and the remove entry is found by its
        // parameterIdentifier.
        assertTrue(menu, menu.contains("\"parameterIdentifier\":\"parameter.clipboard.RemoveFromGroup\""));

        String ask = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.clipboard.RemoveFromGroup&objectIds="
            + member.getId() + "&objectId=" + member.getId() + "&folderId=" + group.getId(), null);
        assertTrue(ask, ask.contains("<p id=\"message\">Remove from the group</p>"));
        assertTrue(ask, ask.contains("Remove the selected entries from the group?"));
        assertTrue(((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));
        int start = ask.indexOf("id=\"ask\" href=\"/roiwebui") + "id=\"ask\" href=\"/roiwebui".length();
        // The href is HTML-escaped in the page, so &amp; turns back into & before the link is
        // requested.
        String confirm = ask.substring(start, ask.indexOf('"', start)).replace("&amp;", "&");
        // The confirm link points at the kept selection through collectItemsId instead of
        // repeating objectIds.
        assertTrue(confirm, confirm.contains("collectItemsId="));
        assertTrue(confirm, !confirm.contains("objectIds="));

        String done = WebLoginTest.request("GET", confirm, null);
        assertTrue(done, done.contains("<!-- forward finishClipBoard -->"));
        // Following the confirm link does the removal, so the member is gone from the re-read
        // group.
        assertTrue(!((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(group.getId())).isDirectMember(member));

        // a role's list shows its entry by the grantee, and the entry's row menu removes it from the role
        AccessControlListObjectSessionFacade facade = new AccessControlListObjectSessionFacade(sc);
        // The role is created in Administration/Role, the folder whose lists show entries rather
        // than files.
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/Role"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "AskRole_" + stamp);
        AccessControlListObjectClientBean role = (AccessControlListObjectClientBean) facade.create();
        AccessControlEntryObjectClientBeanDefinition aceDef = new AccessControlEntryObjectClientBeanDefinition(sc);
        aceDef.setGrantee(member);
        aceDef.setRights(1);
        role.grantOrRevokeAccess(aceDef);
        // Role rows are keyed by the entry's id, not the grantee's, so the entry's id is read back
        // for the checks below.
        String aceId = role.getAccessControlEntries(member)[0].getId().toString();
        list = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId=" + role.getId(), null);
        // The row names the grantee and its type.
        assertTrue(list, list.contains("<tr class=\"listEntry\" id=\"entry_" + aceId + "\"><td align=\"left\">AskMember_" + stamp + "</td><td align=\"left\">Group</td></tr>"));
        // the role's pull-down menu: Paste into the role, none of the folders' entries
        assertTrue(list, list.contains("<div id=\"pullDownMenu\"><ul class=\"menu\"><li><a class=\"menuEntry\" href=\"/roiwebui/roiwebui_module/executeAction.do?"
            + "parameterIdentifier=parameter.clipboard.Paste&amp;folderId=" + role.getId() + "&amp;objectId=" + role.getId() + "\">Paste</a></li></ul></div>"));
        menu = WebLoginTest.request("GET", "/roiwebui_module/toolbarMenuLoad.do?objectId=" + aceId + "&folderId=" + role.getId(), null);
        assertTrue(menu, menu.contains("\"parameterIdentifier\":\"parameter.clipboard.RemoveFromRole\""));
        ask = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.clipboard.RemoveFromRole&objectIds="
            + aceId + "&objectId=" + aceId + "&folderId=" + role.getId(), null);
        start = ask.indexOf("id=\"ask\" href=\"/roiwebui") + "id=\"ask\" href=\"/roiwebui".length();
        // The same ask-then-confirm route as for the group: the escaped href is unescaped and
        // requested.
        WebLoginTest.request("GET", ask.substring(start, ask.indexOf('"', start)).replace("&amp;", "&"), null);
        // Once its only entry is removed, the role answers null for its entries rather than an
        // empty array.
        assertNull(((AccessControlListObjectClientBean) sc.getGlobalObjectById(role.getId())).getAccessControlEntries());
        sc.disconnect();
    }
}
