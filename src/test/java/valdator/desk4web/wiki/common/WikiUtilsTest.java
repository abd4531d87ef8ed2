package valdator.desk4web.wiki.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBeanDefinition;
import valdator.desk4web.wiki.functions.D4wWikiGenerateImage;
import valdator.desk4web.wiki.functions.D4wWikiGenerateLinkIntern;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.wiki.parser.WikiParser;
import valdator.wiki.parser.common.WikiPropertiesInterface;

/**
 * A wiki page stored below a mount point is parsed with the desk4web link and image handlers:
 * links to existing pages (also in a namespace folder WikiUtils builds) take the normal template,
 * missing ones the missing template, images resolve to the content URL of the object in the
 * wiki's ".media" folder or fall back to the no-image picture. A mount point created outside a
 * folder gets its ".media" folder too, with the mount point's ACL.
 */
public class WikiUtilsTest {

    private static WikiPropertiesInterface templates() {
        final Hashtable t = new Hashtable();
        t.put("valdator.wiki.InternalLink", "<a href=\"wiki?folder=$ID&page=$2\">$2</a>");
        t.put("valdator.wiki.InternalLinkMissing", "<a class=\"missing\" href=\"edit?folder=$ID&page=$2\">$2</a>");
        t.put("valdator.wiki.ImageTagStart", "<img src=\"");
        t.put("valdator.wiki.ImageTagEnd", "\"/>");
        return new WikiPropertiesInterface() {
            public String getProperty(String key) {
                return t.containsKey(key) ? (String) t.get(key) : "";
            }
        };
    }

    private static GlobalObjectClientBean newFile(SessionController sc, FolderObjectClientBean folder, String name, String content) throws Exception {
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setClassnameFromDestinationFolder(true);
        facade.setDestinationFolder(folder);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setContentStream(new StringUtils().stringToStream(content));
        return facade.create();
    }

    @Test
    public void pageLinksAndImagesResolveInTheRepository() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectSessionFacade mountFacade = new FolderObjectSessionFacade(sc);
        mountFacade.setWithTransaction(true);
        mountFacade.setGlobalObjectClientBeanDefinition(new D4wWikiMountPointClientBeanDefinition(sc));
        mountFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        mountFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Wiki_" + System.currentTimeMillis());
        D4wWikiMountPointClientBean wiki = (D4wWikiMountPointClientBean) mountFacade.create();
        assertEquals("D4wWikiArea", wiki.getAreaName());
        FolderObjectClientBean media = (FolderObjectClientBean) wiki.getItem(".media");
        assertNotNull(media);

        GlobalObjectClientBean start = newFile(sc, wiki, "Start.txt", "Siehe [[Help:Page]] und [[Other]].\n{{logo.png}} {{nothere.png}}\n");
        assertTrue(start instanceof D4wWikiFileClientBean);
        assertEquals(wiki.getId(), start.getAttribute(D4wWikiFileClientBean.WIKIMOUNTPOINT_ATTRIBUTE).getGlobalObjectClientBean(sc).getId());

        WikiUtils wikiUtils = new WikiUtils();
        wikiUtils.buildUpWikiInfo(sc, wiki, "Help:Page", null, false, null);
        assertNull(wikiUtils.getWikiFile());
        FolderObjectClientBean help = wikiUtils.buildFolderStructure(sc, wiki, "Help:Page");
        assertTrue(help instanceof D4wWikiFolderClientBean);
        assertEquals("Help", help.getName());
        assertEquals(wiki.getId(), ((D4wWikiFolderClientBean) help).getWikiMountPoint().getId());
        GlobalObjectClientBean page = newFile(sc, help, "Page.txt", "Hilfe");
        assertTrue(page instanceof D4wWikiFileClientBean);
        wikiUtils.buildUpWikiInfo(sc, wiki, "Help:Page", null, false, null);
        assertNotNull(wikiUtils.getWikiFile());
        assertEquals(page.getId(), wikiUtils.getWikiFile().getId());
        assertEquals(help.getId(), wikiUtils.getParent().getId());
        wikiUtils.buildUpWikiInfo(sc, help, ":Start", null, false, null);
        assertEquals(start.getId(), wikiUtils.getWikiFile().getId());
        wikiUtils.buildUpWikiInfo(sc, null, "Start", wiki.getName(), false, null);
        assertEquals(start.getId(), wikiUtils.getWikiFile().getId());

        FileObjectClientBean logo = (FileObjectClientBean) newFile(sc, media, "logo.png", "png");

        WikiPropertiesInterface templates = templates();
        WikiParser parser = new WikiParser(((FileObjectClientBean) sc.getGlobalObjectById(start.getId())).getContentStream(),
                templates, templates);
        parser.setLinkHandler(new D4wWikiGenerateLinkIntern(sc, wiki, templates, templates));
        D4wWikiGenerateImage imageHandler = new D4wWikiGenerateImage(templates, templates);
        imageHandler.setSessionController(sc);
        imageHandler.setActualFolder(wiki);
        parser.setImageHandler(imageHandler);
        String html = parser.parse();
        assertTrue(html, html.contains("<a href=\"wiki?folder=" + wiki.getId() + "&page=Help:Page\">Help:Page</a>"));
        assertTrue(html, html.contains("<a class=\"missing\" href=\"edit?folder=" + wiki.getId() + "&page=Other\">Other</a>"));
        assertTrue(html, html.contains("<img src=\"/roiwebui/files/" + logo.getId() + "/logo.png\"/>"));
        assertTrue(html, html.contains("<img src=\"/roiwebui/images/default/wikinoimage.jpg\"/>"));

        // pasted into another folder, the copy's pages and folders at every depth take the copy's mount point
        newFile(sc, wikiUtils.buildFolderStructure(sc, wiki, "Help:Sub:Deep"), "Deep.txt", "[[:Start]]");
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) wiki.getDefinition(sc);
        def.setAddToFolderOption(media);
        D4wWikiMountPointClientBean copy = (D4wWikiMountPointClientBean) wiki.copy(def);
        D4wWikiFolderClientBean sub = (D4wWikiFolderClientBean) ((FolderObjectClientBean) copy.getItem("Help")).getItem("Sub");
        assertEquals(copy.getId(), sub.getWikiMountPoint().getId());
        assertEquals(copy.getId(), sub.getItem("Deep.txt").getAttribute(D4wWikiFileClientBean.WIKIMOUNTPOINT_ATTRIBUTE).getGlobalObjectClientBean(sc).getId());
        wikiUtils.buildUpWikiInfo(sc, sub, ":Start", null, false, null);
        assertEquals(copy.getItem("Start.txt").getId(), wikiUtils.getWikiFile().getId());
        sc.disconnect();
    }

    @Test
    public void mountPointCreatedOutsideAFolderGetsItsMediaFolder() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectSessionFacade mountFacade = new FolderObjectSessionFacade(sc);
        mountFacade.setWithTransaction(true);
        mountFacade.setGlobalObjectClientBeanDefinition(new D4wWikiMountPointClientBeanDefinition(sc));
        mountFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "LooseWiki_" + System.currentTimeMillis());
        mountFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, sc.findGlobalObjectByPath("/valdator/roi/Files").getAcl());
        D4wWikiMountPointClientBean wiki = (D4wWikiMountPointClientBean) mountFacade.create();
        assertEquals(wiki.getAcl().getId(), wiki.getItem(".media").getAcl().getId());
        sc.disconnect();
    }
}
