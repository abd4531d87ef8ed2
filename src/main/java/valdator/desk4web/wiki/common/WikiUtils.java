/*
 * Turns wiki link text into repository objects and URLs. buildLinkInfoBean splits the text,
 * getStartFolder picks the folder the path is read from, and findFolder or createFolders walk the
 * colon-separated names from there; both buildUpWikiInfo and buildUrlFromLinkInfoBean go through
 * this chain. An instance keeps the result of its last buildUpWikiInfo in two fields, which each
 * call overwrites, so getWikiFile and getParent must be read after that call and before the next.
 */
package valdator.desk4web.wiki.common;

import java.net.URLEncoder;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.wiki.parser.common.WikiPropertiesInterface;

/**
 * Resolves wiki links against the repository: buildUpWikiInfo looks up the page a link names and
 * keeps it and its parent folder for getWikiFile and getParent.
 * A link "A:B:Page" names the page file "Page.txt" in the folder A/B below the current folder; a
 * leading ":" starts at the wiki's mount point, a link intro ("Wiki!Page") at the mount point of
 * that name. Images are looked up the same way and then in the mount point's ".media" folder.
 */
public class WikiUtils {

    /** The URL of an object's content in the web UI (as the address CSV export links it). */
    private static final String FILE_URL = "/roiwebui/files/$ID/$NAME";

    /**
     * Matched case-sensitively, after the link is trimmed.
     */
    private static final String NGFS_PREFIX = "ngfs://";

    /**
     * Appended only to page links, so the link "Page" finds the item "Page.txt"; image references
     * are looked up by their full name.
     */
    private static final String PAGE_EXTENSION = ".txt";

    private static final String MEDIA_FOLDER = ".media";

    /**
     * Results of the last buildUpWikiInfo; both are reset at its start, so a lookup that finds
     * nothing never returns an earlier page.
     */
    private D4wWikiFileClientBean wikiFile = null;
    private GlobalObjectClientBean parent = null;

    /**
     * Looks up the page: the object of objectId if given, else the page the link names (create
     * builds its missing folders). The parent is the folder that holds or would hold the page.
     */
    public void buildUpWikiInfo(SessionController sessionController, FolderObjectClientBean actualFolder, String link,
            String linkIntro, boolean create, String objectId) throws Exception {
        // Reset first: parent defaults to the current folder, so an empty link leaves the caller's
        // folder as parent and no page.
        wikiFile = null;
        parent = actualFolder;
        // An id takes precedence over the link; a blank id is ignored, and a non-numeric one makes
        // Long.valueOf throw NumberFormatException.
        if (objectId != null && objectId.trim().length() > 0) {
            GlobalObjectClientBean object = sessionController.getGlobalObjectById(Long.valueOf(objectId.trim()));
            // An id naming something other than a wiki page falls through to the link lookup.
            if (object instanceof D4wWikiFileClientBean) {
                wikiFile = (D4wWikiFileClientBean) object;
                FolderObjectClientBean[] parents = object.getParents();
                if (parents != null && parents.length > 0) {
                    // Only the first parent is kept; an object with no parents keeps actualFolder
                    // as parent.
                    parent = parents[0];
                }
                return;
            }
        }
        if (link == null || link.length() == 0) {
            return;
        }
        LinkInfoBean linkInfoBean = buildLinkInfoBean(link);
        FolderObjectClientBean folder = null;
        // With create, the missing namespace folders are made, so the parent exists even when the
        // page does not; without create, a missing folder gives null.
        if (create) {
            folder = createFolders(sessionController, getStartFolder(sessionController, actualFolder, linkIntro, link), linkInfoBean.getPath());
        } else {
            folder = findFolder(getStartFolder(sessionController, actualFolder, linkIntro, link), linkInfoBean.getPath());
        }
        // Set even when null, so a null parent tells the caller that the namespace path does not
        // exist.
        parent = folder;
        if (folder != null && linkInfoBean.getName() != null && linkInfoBean.getName().length() > 0) {
            // Example: the link "A:B:Page" gives the path "A:B:" and the name "Page", so
            // "Page.txt" is looked up in start/A/B; a link ending in a colon has an empty name and
            // finds no page.
            GlobalObjectClientBean page = folder.getItem(linkInfoBean.getName() + PAGE_EXTENSION);
            // An item of that name that is not a wiki page leaves wikiFile null.
            if (page instanceof D4wWikiFileClientBean) {
                wikiFile = (D4wWikiFileClientBean) page;
            }
        }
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

    /**
     * Creates the folders of the link's namespace path that are missing (as the folder gives their
     * class: wiki folders below a wiki) and returns the last one, the folder of the page.
     */
    public FolderObjectClientBean buildFolderStructure(SessionController sessionController, FolderObjectClientBean actualFolder,
            String link) throws Exception {
        // linkIntro is null here, so only a leading colon moves the start to the mount point; the
        // name after the last colon plays no part.
        return createFolders(sessionController, getStartFolder(sessionController, actualFolder, null, link),
                buildLinkInfoBean(link).getPath());
    }

    /**
     * Splits a link or image reference: "ngfs://id" gives the object id, anything else the
     * namespace path up to the last colon and the name after it.
     */
    public LinkInfoBean buildLinkInfoBean(String link) throws Exception {
        LinkInfoBean linkInfoBean = new LinkInfoBean();
        String text = link.trim();
        if (text.startsWith(NGFS_PREFIX)) {
            String id = text.substring(NGFS_PREFIX.length());
            int end = 0;
            while (end < id.length() && Character.isDigit(id.charAt(end))) {
                end++;
            }
            linkInfoBean.setObjectId(Long.valueOf(id.substring(0, end)));
            return linkInfoBean;
        }
        // Splits at the last colon: "A:B:img.png" gives the path "A:B:" and the name "img.png".
        // With no colon, lastIndexOf is -1, so the path is "" and the name is the whole text.
        int colon = text.lastIndexOf(':');
        linkInfoBean.setPath(text.substring(0, colon + 1));
        linkInfoBean.setName(text.substring(colon + 1));
        return linkInfoBean;
    }

    /**
     * The URL of the object the bean names; when there is no such object, the URL with its
     * placeholders $ID and $NAME left in.
     */
    public String buildUrlFromLinkInfoBean(SessionController sessionController, LinkInfoBean linkInfoBean,
            WikiPropertiesInterface templateProps, FolderObjectClientBean actualFolder) throws Exception {
        GlobalObjectClientBean object = null;
        // An id reference is looked up directly; path and name are not used.
        if (linkInfoBean.getObjectId() != null) {
            object = sessionController.getGlobalObjectById(linkInfoBean.getObjectId());
        } else if (linkInfoBean.getName() != null && linkInfoBean.getName().length() > 0) {
            String path = linkInfoBean.getPath();
            // The path also serves as the link passed to getStartFolder, so a path starting with a
            // colon begins at the mount point. No extension is added to the name, so images and
            // files are found by their full name.
            FolderObjectClientBean folder = findFolder(getStartFolder(sessionController, actualFolder, null, path), path);
            if (folder != null) {
                object = folder.getItem(linkInfoBean.getName());
            }
            // Fallback for images: the same path is tried below the mount point's .media folder,
            // so ":A:pic.png" looks for .media/A/pic.png.
            if (object == null && actualFolder != null) {
                GlobalObjectClientBean media = getMountPoint(actualFolder).getItem(MEDIA_FOLDER);
                if (media instanceof FolderObjectClientBean) {
                    folder = findFolder((FolderObjectClientBean) media, path.startsWith(":") ? path.substring(1) : path);
                    if (folder != null) {
                        object = folder.getItem(linkInfoBean.getName());
                    }
                }
            }
        }
        // Starts as the template, so an unresolved reference returns it with $ID and $NAME still
        // in place.
        String url = FILE_URL;
        if (object != null) {
            StringUtils stringUtils = new StringUtils();
            url = stringUtils.strReplace(url, "$ID", object.getId().toString());
            // URLEncoder uses form encoding, which turns spaces into '+' and a literal '+' into
            // %2B, so replacing '+' with %20 affects only spaces: "my pic.png" becomes
            // "my%20pic.png". The plus is escaped because replaceAll takes a regex.
            url = stringUtils.strReplace(url, "$NAME", URLEncoder.encode(object.getName(), "UTF-8").replaceAll("\\+", "%20"));
        }
        return url;
    }

    /**
     * Where a link starts: the mount point named by the link intro, the current wiki's mount point
     * for a link starting with ":", else the current folder.
     */
    private FolderObjectClientBean getStartFolder(SessionController sessionController, FolderObjectClientBean actualFolder,
            String linkIntro, String link) throws Exception {
        // A link intro names a mount point anywhere in the repository, and the first match is
        // used. When none matches, the result is null, and findFolder and createFolders then
        // return null.
        if (linkIntro != null && linkIntro.length() > 0) {
            SuperObjectClientBean[] mountPoints = sessionController.getSuperObjectByAttributes(sessionController,
                    sessionController.getClassObject(D4wWikiMountPointClientBean.CLASS_NAME),
                    new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { linkIntro }, new int[] { 0 },
                    new boolean[] { false }, new int[] { 1 }, null, null);
            return mountPoints != null && mountPoints.length > 0 ? (FolderObjectClientBean) mountPoints[0] : null;
        }
        // A leading colon needs a current folder to find the wiki; without one, the start folder
        // is null.
        if (actualFolder != null && link != null && link.startsWith(":")) {
            return getMountPoint(actualFolder);
        }
        return actualFolder;
    }

    /** The mount point of a wiki folder; the folder itself when it is one or belongs to no wiki. */
    private FolderObjectClientBean getMountPoint(FolderObjectClientBean folder) throws Exception {
        if (folder instanceof D4wWikiFolderClientBean) {
            GlobalObjectClientBean mountPoint = ((D4wWikiFolderClientBean) folder).getWikiMountPoint();
            // A mount point attribute that does not resolve to a folder falls back to the folder
            // itself.
            if (mountPoint instanceof FolderObjectClientBean) {
                return (FolderObjectClientBean) mountPoint;
            }
        }
        return folder;
    }

    /** The folder of the namespace path ("A:B") below the start folder, or null. */
    private FolderObjectClientBean findFolder(FolderObjectClientBean folder, String path) throws Exception {
        // String.split drops trailing empty strings but keeps leading ones. ":A:B:" gives ["",
        // "A", "B"], and the empty name is skipped, so a leading colon adds no step; ":" gives an
        // empty array and returns the start folder.
        String[] names = path.split(":");
        for (int i = 0; i < names.length && folder != null; i++) {
            if (names[i].length() > 0) {
                GlobalObjectClientBean item = folder.getItem(names[i]);
                // A name that is absent, or that names something other than a folder, sets folder
                // to null, which ends the loop.
                folder = item instanceof FolderObjectClientBean ? (FolderObjectClientBean) item : null;
            }
        }
        return folder;
    }

    /**
     * Walks the path like findFolder, but creates each absent folder inside the current one and
     * continues from it. For "A:B:" below a start that holds only A, B is created in A and
     * returned; a null start returns null without creating anything.
     */
    private FolderObjectClientBean createFolders(SessionController sessionController, FolderObjectClientBean folder, String path)
            throws Exception {
        String[] names = path.split(":");
        for (int i = 0; i < names.length && folder != null; i++) {
            if (names[i].length() == 0) {
                continue;
            }
            GlobalObjectClientBean item = folder.getItem(names[i]);
            // An existing item of that name that is not a folder is treated as absent.
            if (item instanceof FolderObjectClientBean) {
                folder = (FolderObjectClientBean) item;
            } else {
                // Each absent level gets a new facade, whose destination is the folder reached or
                // created in the step before.
                FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
                facade.setWithTransaction(true);
                facade.setClassnameFromDestinationFolder(true);
                facade.setDestinationFolder(folder);
                facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, names[i]);
                folder = (FolderObjectClientBean) facade.create();
            }
        }
        return folder;
    }
}
