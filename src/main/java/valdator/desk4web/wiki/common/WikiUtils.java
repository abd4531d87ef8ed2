package valdator.desk4web.wiki.common;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.wiki.parser.common.WikiPropertiesInterface;

/**
 * Resolves wiki links against the repository: buildUpWikiInfo looks up the page a link names and
 * keeps it and its parent folder for getWikiFile and getParent.
 */
public class WikiUtils {

    private D4wWikiFileClientBean wikiFile = null;
    private GlobalObjectClientBean parent = null;

    public void buildUpWikiInfo(SessionController sessionController, FolderObjectClientBean actualFolder, String link,
            String linkIntro, boolean create, String objectId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The page found by the last buildUpWikiInfo, or null.
     */
    public D4wWikiFileClientBean getWikiFile() {
        return wikiFile;
    }

    /**
     * The parent folder found by the last buildUpWikiInfo, or null.
     */
    public GlobalObjectClientBean getParent() {
        return parent;
    }

    public FolderObjectClientBean buildFolderStructure(SessionController sessionController, FolderObjectClientBean actualFolder,
            String link) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public LinkInfoBean buildLinkInfoBean(String link) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public String buildUrlFromLinkInfoBean(SessionController sessionController, LinkInfoBean linkInfoBean,
            WikiPropertiesInterface templateProps, FolderObjectClientBean actualFolder) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
