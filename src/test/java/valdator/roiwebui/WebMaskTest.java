/*
 * Drives edit masks of the web UI over HTTP, using the helpers of WebLoginTest and WebFolderTest,
 * and checks their effect on the stored objects through an admin SessionController. One test saves
 * a wiki page and checks that the old text is kept as a version that can be restored. Another
 * edits a mail filter from a mask opened without a folder. A third sets the IMAP timespan in the
 * user profile, and the last runs an extended search whose fields are remembered. Each test logs
 * in with WebFolderTest.login and creates what it needs under names ending in the current time, so
 * runs do not collide.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBeanDefinition;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * The edit masks of the page control over HTTP against the started program (set-up of
 * WebLoginTest): wiki page, mail filter, IMAP tab of the user settings, extended search.
 */
public class WebMaskTest {

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    /**
     * URL-encodes a form value as UTF-8, so that spaces and characters such as ; and $ survive in
     * the form body.
     */
    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Creates a wiki mount point in Files with a text file Start.txt inside it. Opening the page's
     * edit mask locks it. Saving replaces the text, stores the title as the description, unlocks
     * the page and moves the old text into the .versions folder. Restoring that version through
     * the history brings the old text back.
     */
    @Test
    public void wikiPageEditedKeepsVersion() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        FolderObjectSessionFacade mountFacade = new FolderObjectSessionFacade(sc);
        mountFacade.setWithTransaction(true);
        // With the wiki mount point definition the facade creates a mount point rather than a
        // plain folder.
        mountFacade.setGlobalObjectClientBeanDefinition(new D4wWikiMountPointClientBeanDefinition(sc));
        mountFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        mountFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "MaskWiki_" + System.currentTimeMillis());
        FolderObjectClientBean wiki = (FolderObjectClientBean) mountFacade.create();
        FileObjectSessionFacade fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        // The object class is taken from the destination folder, which is why the created file is
        // a wiki file, as the assertion below checks.
        fileFacade.setClassnameFromDestinationFolder(true);
        fileFacade.setDestinationFolder(wiki);
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Start.txt");
        fileFacade.setContentStream(new StringUtils().stringToStream("old text"));
        GlobalObjectClientBean page = fileFacade.create();
        assertTrue(page instanceof D4wWikiFileClientBean);

        String ids = "objectIds=" + page.getId() + "&folderId=" + wiki.getId() + "&portalTabNumber=1";
        String mask = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=D4wWikiFile&" + ids, null);
        assertTrue(mask, mask.contains("<textarea name=\"text\" id=\"text\" rows=\"20\" cols=\"80\">old text</textarea>"));
        assertTrue(mask, mask.contains("name=\"firstWikiFile\" value=\"false\""));
        // Loading the edit mask has locked the page; the save below must release the lock again.
        assertTrue(sc.getGlobalObjectById(page.getId()).isLocked());
        // wikiPath is sent empty, and title becomes the description of the page.
        String saved = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", "editMaskName=D4wWikiFile&" + ids
            + "&firstWikiFile=false&wikiPath=&title=" + enc("Start page") + "&text=" + enc("new text"));
        assertTrue(saved, saved.contains("<!-- forward closeTab -->"));
        FileObjectClientBean edited = (FileObjectClientBean) sc.getGlobalObjectById(page.getId());
        assertEquals("new text", new StringUtils().streamToString(edited.getContentStream()));
        assertEquals("Start page", edited.getDescription());
        assertTrue(!edited.isLocked());
        // Saving leaves exactly one earlier version in the mount point's .versions folder, holding
        // the text from before the save.
        GlobalObjectClientBean[] versions = ((FolderObjectClientBean) wiki.getItem(".versions")).getItems();
        assertEquals(1, versions.length);
        assertEquals("old text", new StringUtils().streamToString(((FileObjectClientBean) versions[0]).getContentStream()));

        String history = WebLoginTest.request("GET", "/d4wwiki_module/wikiHistoryLoad.do?objectIds=" + page.getId(), null);
        assertTrue(history, history.contains(">" + versions[0].getName() + "</a>"));
        assertTrue(history, history.contains("wikiHistoryRestoreAction.do?objectIds=" + versions[0].getId() + "&amp;ask=true"));
        // The version carries the WIKIVERSION attribute set to true, the same attribute the
        // extended search query below excludes with -wikiversion:true.
        assertEquals("true", versions[0].getAttribute("WIKIVERSION").getString());
        // With ask=false the version is restored at once, and the answer links back to the history
        // of the page.
        String restored = WebLoginTest.request("GET", "/d4wwiki_module/wikiHistoryRestoreAction.do?ask=false&objectIds=" + versions[0].getId(), null);
        assertTrue(restored, restored.contains("wikiHistoryLoad.do?objectIds=" + page.getId() + "\""));
        assertTrue(restored, restored.contains("The version was restored."));
        assertEquals("old text", new StringUtils().streamToString(((FileObjectClientBean) sc.getGlobalObjectById(page.getId())).getContentStream()));
        sc.disconnect();
    }

    /**
     * Creates a filter named Offers with one condition, then edits it from a mask opened without
     * folderId. The save must add a second condition and keep the first.
     */
    @Test
    public void mailFilterEditedWithoutFolderKeepsConditions() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean folder = WebFolderTest.newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
            "FilterFolder_" + System.currentTimeMillis());
        // Fields shared by both saves. The first post adds folderId and one condition; the second
        // adds objectIds and two conditions.
        String form = "editMaskName=MailFilterObject&action=1&movePathId=" + folder.getId() + "&linkBack=true&active=true&name=Offers";
        // Conditions travel in filterList as attribute;value pairs joined by $//$, so
        // Subject;offer is a single condition.
        WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form + "&folderId=" + folder.getId()
            + "&filterList=" + enc("Subject;offer"));
        MailFilterObjectClientBean filter = (MailFilterObjectClientBean) folder.getItem("Offers");

        // the edit mask opened from the filter alone carries no folderId
        String edit = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=MailFilterObject&objectIds="
            + filter.getId(), null);
        assertTrue(edit, edit.contains("name=\"filterList\" id=\"filterList\" size=\"60\" value=\"Subject;offer\""));
        assertTrue(edit, !edit.contains("name=\"folderId\""));
        // before saving the mask asks checkObjectExistance.do about the name; the forward address field asks mailAddressSearch.do
        assertTrue(edit, edit.contains("checkObjectExistance.do?className=MAILFILTEROBJECT&name=") && edit.contains("mailAddressSearch.do?field="));
        // The filter Offers already exists in this folder, so the name check answers Yes.
        String clash = WebLoginTest.request("GET", "/roiwebui_module/checkObjectExistance.do?className=MAILFILTEROBJECT&name=Offers&objectId=&folderId="
            + folder.getId(), null);
        assertTrue(clash, clash.contains("<td id=\"isExistant\">Yes</td>"));
        String saved = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form + "&objectIds=" + filter.getId()
            + "&filterList=" + enc("Subject;offer$//$From;example.org"));
        assertTrue(saved, saved.contains("<!-- forward closeTab -->"));
        filter = (MailFilterObjectClientBean) sc.getGlobalObjectById(filter.getId());
        // Index 1 holds the second condition, From with its value, which shows the first condition
        // was kept in front of it.
        assertEquals("From", filter.getMailFilterSearchAttributes()[1]);
        assertEquals("example.org", filter.getMailFilterSearchValues()[1]);
        String again = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=MailFilterObject&objectIds="
            + filter.getId(), null);
        assertTrue(again, again.contains("<tr><td>From</td><td>example.org</td></tr>"));
        // A true option is shown as selected again, as active and linkBack were both posted as
        // true.
        assertTrue(again, again.contains("<option value=\"true\" selected>"));
        sc.disconnect();
    }

    /**
     * Saves the user settings mask with the overwrite check box and a timespan of 30, which stores
     * 30 in the admin's roiprotocols profile and shows both values again when the mask is
     * reloaded. Saving without the check box removes the profile entry.
     */
    @Test
    public void imapTimespanTabKeepsTheUsersValue() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        String keyword = "valdator.roiprotocols.imap.MailboxSelectedTimespan";
        String form = "editMaskName=AppUserProfileObject&portalTabNumber=1&mailboxTimespan=30";
        WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form + "&overwriteMailboxTimespan=true");
        assertEquals("30", sc.getLoginUser().getApplicationUserProfile("roiprotocols", keyword).getAppValue());
        String tab = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=AppUserProfileObject", null);
        assertTrue(tab, tab.contains("id=\"overwriteMailboxTimespan\" value=\"true\" checked>"));
        assertTrue(tab, tab.contains("id=\"mailboxTimespan\" size=\"5\" value=\"30\">"));
        // without the check box the default applies again
        WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form);
        // A browser sends no field at all for an unchecked check box, so leaving out
        // overwriteMailboxTimespan is what an unchecked box posts.
        assertEquals(null, sc.getLoginUser().getApplicationUserProfile("roiprotocols", keyword));
        sc.disconnect();
    }

    /**
     * Opens the extended search mask and submits a wiki query with a from date, together with the
     * folder, mail and wiki search parts. It then checks the query built for the wiki part and
     * that the reloaded mask shows the date again.
     */
    @Test
    public void extendedSearchOpensItsHits() throws Exception {
        WebFolderTest.login();
        String mask = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.search.ExtendedSearch", null);
        assertTrue(mask, mask.contains("name=\"attributeList\" value=\"valdator.desk4web.wiki.extendedsearch.ExtendedSearchWikiImpl\""));
        // the MetaDb option list of the mail priority, drawn by the drawMetaDbOptionList tag
        assertTrue(mask, mask.contains("<option value=\"5\">Low</option>"));
        // selectedTab=2 and the wiki_ fields belong to the wiki part, and wiki_dateAttributes
        // names the fields that hold dates. attributeList is repeated once for each search part to
        // include.
        String form = "editMaskName=ExtendedSearch&selectedTab=2&wiki_query=quokka&wiki_dateAttributes=wiki_fromDate,wiki_toDate"
            + "&wiki_fromDate=20240101&attributeList=valdator.roi.extendedsearch.ExtendedSearchFolderImpl"
            + "&attributeList=valdator.roi.extendedsearch.ExtendedSearchMailImpl&attributeList=valdator.desk4web.wiki.extendedsearch.ExtendedSearchWikiImpl";
        String hits = WebLoginTest.request("POST", "/roiwebui_module/genericEditMaskSave.do", form);
        assertTrue(hits, hits.contains("<!-- forward showSearchList -->"));
        // The query shown on the result page limits both the text condition and the date condition
        // to wiki objects. The date runs from the given day to an open end, and wiki versions are
        // excluded.
        assertTrue(hits, hits.contains("(ancestors:(d4wwikimountpoint OR d4wwikifolder OR d4wwikifile) AND ((quokka))) AND "
            + "(ancestors:(d4wwikimountpoint OR d4wwikifolder OR d4wwikifile) AND (lastmodifydatedatedate:[20240101 TO 99991231]))) -wikiversion:true"));
        // the fields of the last search are filled in again
        mask = WebLoginTest.request("GET", "/roiwebui_module/genericEditMaskLoad.do?editMaskName=ExtendedSearch", null);
        assertTrue(mask, mask.contains("id=\"wiki_fromDate\" size=\"8\" value=\"20240101\""));
    }
}
