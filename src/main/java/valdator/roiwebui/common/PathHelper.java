/*
 * Turns the folder chains of an object into display paths and breadcrumb entries for the web UI.
 * Every method walks the Vectors from getAllFolderPathObjects, asks the
 * AreaNameControllerConfigurator for a control bean per element id and takes the last element with
 * a bean, matching the start folder id if one is given, as the area start. The path begins with
 * that area's localized text and appends the display names of later elements joined by "/"; the
 * ids from the area onward form a chain that PathHolder turns into a chain id. Low-priority areas
 * are used only for admin sessions.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.PathNavigationBean;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class PathHelper
{

    public PathInfoBean getPath(GlobalObjectClientBean globalObject,
            HttpServletRequest request) throws Exception
    {
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
                request);
        WebContext webContext = WebContext.getInstance(request);
        return getPath(globalObject, configurator, webContext);
    }

    public PathInfoBean getPath(GlobalObjectClientBean globalObject,
            HttpServletRequest request, Long startFolderId) throws Exception
    {
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
                request);
        WebContext webContext = WebContext.getInstance(request);
        return getPath(globalObject, configurator, webContext, startFolderId);
    }
    
    public PathInfoBean getPath(GlobalObjectClientBean globalObject,
            AreaNameControllerConfigurator configurator, WebContext webContext)
            throws Exception
    {
        // A null startFolderId accepts any control bean in the chain as the area.
        return getPath(globalObject, configurator, webContext, null);
    }

    /**
     * Returns the path of the first chain whose area is normal priority; if only low-priority
     * areas qualify (admins only), the result is the last such chain in Hashtable enumeration
     * order, which is unspecified. Returns null when no chain has a usable area. folderId is
     * always the object's own id, whichever chain was used.
     */
    public PathInfoBean getPath(GlobalObjectClientBean globalObject,
            AreaNameControllerConfigurator configurator, WebContext webContext,
            Long startFolderId) throws Exception
    {
        SessionController sessionController = globalObject
                .getSessionController();
        // Each value of the Hashtable is one chain, a Vector of GlobalObjectClientBean walked from
        // index 0; the keys are not used.
        Hashtable folderHash = globalObject.getAllFolderPathObjects();

        AreaNameControlBean areaControlBean = null;

        Enumeration folderEnum = folderHash.elements();

        WebResourcesProperties webResources = WebResourcesProperties
                .getInstance();

        String path = null;
        PathInfoBean pathInfoBean = null;

        while (folderEnum.hasMoreElements())
        {
            // bei jedem Durchlauf die ChainIds zuruecksetzen
            Vector chainIds = new Vector();

            Vector pathPieces = (Vector)folderEnum.nextElement();
            // startFolderPos and areaControlBean are reset per chain so a hit in an earlier chain
            // cannot leak into this one.
            int startFolderPos = 0;
            int len = pathPieces.size();
            areaControlBean = null;
            // The loop does not stop at the first hit: a later element with a valid control bean
            // replaces the earlier one. Example: chain ids [10, 20, 30, 40, 50] with beans for 20
            // and 40 and no startFolderId give area 40 at position 3.
            for (int i = 0; i < len; i++)
            {
                GlobalObjectClientBean pathObject = (GlobalObjectClientBean)pathPieces
                        .elementAt(i);

                // Ids are passed to the configurator as decimal strings built by string
                // concatenation.
                AreaNameControlBean areaControlBeanTmp = configurator
                        .getAreaNameControlBeanById(""
                                + pathObject.getId());

                if (areaControlBeanTmp != null)
                {
                    // ueberprueft ob die ID des Control-Blocks der startFolderId entspricht
                    boolean isValid = true;
                    if(startFolderId != null)
                    {
                        // With a startFolderId, only control beans whose folder id equals it are
                        // accepted; e.g. startFolderId 20 ignores the bean for 40 in the example
                        // above and keeps area 20.
                        long fId = new Long(areaControlBeanTmp.getFolderId()); 
                        if(fId != startFolderId.longValue())
                        {
                            isValid = false;
                        }
                    }
                    
                    // wenn er gueltig ist, setzen wir den ChainId und den Path
                    if(isValid)
                    {
                        areaControlBean = areaControlBeanTmp;
                        startFolderPos = i;

                        // The chain is restarted here, so it holds only the area id and the ids
                        // after it; ids before the area never enter the chain id.
                        chainIds = new Vector();
                        chainIds.addElement("" + pathObject.getId());

                        // At this point path holds only the area's localized label; the loop below
                        // appends the rest.
                        path = webResources.getText(webContext.getLocale(),
                                areaControlBean.getTextKey());
                    }
                }
            }

            if (areaControlBean != null)
            {
                // nur-Admins-Controlbeans werden nur fuer Admins beruecksichtigt
                if (!areaControlBean.isLowPriority()
                        || sessionController.isAdminEnabled())
                {

                    // diese iteration startet nun nach der Start-Area-Folder
                    // und
                    // zerlegt dann den noch uebrigen Path
                    for (int i = startFolderPos + 1; i < len; i++)
                    {
                        // Continuing the example, area 40 yields path label40/name50 and the chain
                        // 40, 50.
                        GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces
                                .elementAt(i);

                        // Element names come from WebHelper.getObjectDisplayName using the web
                        // context, while the area segment uses the localized text key.
                        WebHelper webHelper = new WebHelper();
                        String folderName = webHelper.getObjectDisplayName(webContext,
                                pathObject);
                        path = path + "/" + folderName;

                        chainIds.addElement("" + pathObject.getId());
                    }

                    // A low-priority result is stored but the search goes on, so a later
                    // qualifying chain overwrites it; a normal-priority result ends the search.
                    pathInfoBean = new PathInfoBean();
                    pathInfoBean.setFolderId(globalObject.getId()
                            .toString());
                    pathInfoBean
                            .setStartFolderId(areaControlBean.getStartFolderId());
                    pathInfoBean.setPath(path);

                    PathHolder pathHolder = PathHolder.getInstance(webContext
                            .getHttpSession());
                    // The chain id comes from the session's PathHolder; generatePathNavigation
                    // reads such ids back through getChainIdsFromChainId.
                    pathInfoBean.setChainId(pathHolder.getPathChainId(chainIds));
                    
                    // bei low priority weitermachen
                    if(!areaControlBean.isLowPriority())
                    {
                        // bei "normal" aufhoehren
                        break;
                    }
                }
            }
        }
        return pathInfoBean;
    }

    public PathInfoBean[] getAllFolderPaths(GlobalObjectClientBean globalObject
            , boolean onlyParentFolderPath, HttpServletRequest request) throws Exception
    {
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
        WebContext webContext = WebContext.getInstance(request);
        // Passes null as startFolderId, so any control bean in a chain may mark the area.
        return getAllFolderPaths(globalObject, onlyParentFolderPath, configurator, webContext, null);
    }

    /**
     * Unlike getPath, keeps one entry per qualifying chain and never stops early, so normal and
     * low-priority (admin only) paths are all returned, in Hashtable enumeration order; an object
     * with no usable chain yields an empty array, not null. Each entry carries the last walked
     * element as folder id and global object.
     */
    public PathInfoBean[] getAllFolderPaths(GlobalObjectClientBean globalObject
            , boolean onlyParentFolderPath, AreaNameControllerConfigurator configurator
            , WebContext webContext, Long startFolderId) throws Exception
    {
        List pathList = new ArrayList();
        SessionController sessionController = globalObject
        .getSessionController();
        Hashtable folderHash = globalObject.getAllFolderPathObjects();

        AreaNameControlBean areaControlBean = null;

        Enumeration folderEnum = folderHash.elements();

        WebResourcesProperties webResources = WebResourcesProperties
                .getInstance();

        String path = null;
        PathInfoBean pathInfoBean = null;

        while (folderEnum.hasMoreElements())
        {
            // bei jedem Durchlauf die ChainIds zuruecksetzen
            Vector chainIds = new Vector();

            Vector pathPieces = (Vector)folderEnum.nextElement();
            int startFolderPos = 0;
            int len = pathPieces.size();
            areaControlBean = null;
            // As in getPath, the last valid control bean in the chain becomes the area.
            for (int i = 0; i < len; i++)
            {
                GlobalObjectClientBean pathObject = (GlobalObjectClientBean)pathPieces.elementAt(i);

                AreaNameControlBean areaControlBeanTmp = configurator
                        .getAreaNameControlBeanById(""
                                + pathObject.getId());

                if (areaControlBeanTmp != null)
                {
                    // ueberprueft ob die ID des Control-Blocks der startFolderId entspricht
                    boolean isValid = true;
                    if(startFolderId != null)
                    {
                        long fId = new Long(areaControlBeanTmp.getFolderId()); 
                        if(fId != startFolderId.longValue())
                        {
                            isValid = false;
                        }
                    }

                    // wenn er gueltig ist, setzen wir den ChainId und den Path
                    if(isValid)
                    {
                        areaControlBean = areaControlBeanTmp;
                        startFolderPos = i;

                        chainIds = new Vector();
                        chainIds.addElement("" + pathObject.getId());

                        path = webResources.getText(webContext.getLocale(),
                                areaControlBean.getTextKey());
                    }
                }
            }

            if (areaControlBean != null)
            {
                // nur-Admins-Controlbeans werden nur fuer Admins beruecksichtigt
                if (!areaControlBean.isLowPriority() || sessionController.isAdminEnabled())
                {
                    // parentObject starts as the area folder. It becomes the last folder
                    // walked, so it stays the area folder when no folders follow the start area.
                    GlobalObjectClientBean parentObject = (GlobalObjectClientBean)pathPieces.elementAt(startFolderPos);
                    // Shortening len drops the chain's last element from the walk. Example: chain
                    // [area 20, 30, 50] gives path label20/name30 with folder id 30 when the flag
                    // is set, and label20/name30/name50 with folder id 50 when it is not.
                    if(onlyParentFolderPath)
                    {
                        len--;
                    }
                    // diese iteration startet nun nach der Start-Area-Folder
                    // und
                    // zerlegt dann den noch uebrigen Path
                    for (int i = startFolderPos + 1; i < len; i++)
                    {
                        GlobalObjectClientBean pathObject = (GlobalObjectClientBean)pathPieces.elementAt(i);

                        WebHelper webHelper = new WebHelper();
                        String folderName = webHelper.getObjectDisplayName(webContext, pathObject);
                        path = path + "/" + folderName;

                        chainIds.addElement("" + pathObject.getId());
                        parentObject = pathObject;
                    }
                    
                    if(parentObject != null)
                    {
                        pathInfoBean = new PathInfoBean();

                        pathInfoBean.setFolderId(parentObject.getId()
                                .toString());
                        pathInfoBean.setStartFolderId(areaControlBean.getStartFolderId());
                        pathInfoBean.setPath(path);
                        pathInfoBean.setGlobalObject(parentObject);

                        PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
                        pathInfoBean.setChainId(pathHolder.getPathChainId(chainIds));
                        pathList.add(pathInfoBean);
                    }        
                }
            }
        }
        // toArray with a zero-length typed array returns a new PathInfoBean[] sized to the list.
        PathInfoBean[] pathInfoBeans = (PathInfoBean[])pathList.toArray(new PathInfoBean[0]);
        return pathInfoBeans;
    }

    /**
     * Builds breadcrumb entries from the start area down. If chainId resolves through PathHolder,
     * the stored ids are followed and every entry gets its own chain id; otherwise the chains from
     * folder.getAllFolderPathObjects(startFolderId) are walked as in getPath, the entries get no
     * chain id and only the last qualifying chain is kept.
     */
    public ArrayList generatePathNavigation(String chainId,
            SessionController sessionController, GlobalObjectClientBean folder,
            HttpServletRequest request, String startFolderId) throws Exception
    {
        WebResourcesProperties webResources = WebResourcesProperties
                .getInstance();

        WebContext webContext = WebContext.getInstance(request);

        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
                request);

        // die Ergebnisliste dieser Methode
        ArrayList pathNavigation = new ArrayList();

        Vector chainIds = null;
        PathHolder pathHolder = PathHolder.getInstance(request);
        if (chainId != null)
        {
            chainIds = pathHolder.getChainIdsFromChainId(chainId);
        }

        // A chainId the holder cannot resolve gives null here and falls through to the else
        // branch, just like a null chainId.
        if (chainIds != null)
        {
            Vector newChainIds = new Vector();
            int len = chainIds.size();

            // bis zur startFolderId vorgehen; dort wird, falls vorhanden,
            // der Eintrag aus dem Control-Bean angelegt und die Schleife beendet
            int pos = 0;
            // pos counts skipped ids; if startFolderId never appears it ends at len and the second
            // loop adds nothing, so the result is empty.
            for (int i = 0; i < len; i++)
            {
                String oneObjectId = (String)chainIds.elementAt(i);

                if (oneObjectId.equals(startFolderId))
                {
                    AreaNameControlBean areaControlBean = configurator
                            .getAreaNameControlBeanById(oneObjectId);

                    // Without a control bean for the start id no area entry is made and the id is
                    // left out of newChainIds, so later chain ids begin after it.
                    if (areaControlBean != null)
                    {
                        PathNavigationBean pathNavigationBean = new PathNavigationBean();
                        pathNavigationBean.setName(webResources.getText(
                                webContext.getLocale(), areaControlBean
                                        .getTextKey()));
                        pathNavigationBean.setFolderId(oneObjectId);

                        pathNavigation.add(pathNavigationBean);

                        newChainIds.addElement(oneObjectId);
                        String newChainId = pathHolder
                                .getPathChainId((Vector)newChainIds.clone());
                        pathNavigationBean.setChainId(newChainId);
                    }
                    // abspeichern und die Schleife beenden
                    pos = i + 1;
                    break;
                }
                pos++;
            }

            // Example: chain ids [10, 20, 30] with startFolderId 20 break at i 1 with pos 2, so
            // only 30 is loaded here; when 20 has a control bean, its entry gets a chain id for
            // 20, 30.
            for (int i = pos; i < len; i++)
            {
                String oneObjectId = (String)chainIds.elementAt(i);

                // Each id is loaded through the session controller; a non-numeric id makes new
                // Long throw NumberFormatException.
                GlobalObjectClientBean pathObject = sessionController
                        .getGlobalObjectById(new Long(oneObjectId));

                WebHelper webHelper = new WebHelper();
                String folderName = webHelper.getObjectDisplayName(webContext,
                        pathObject);

                PathNavigationBean pathNavigationBean = new PathNavigationBean();
                pathNavigationBean.setName(folderName);
                pathNavigationBean.setFolderId("" + pathObject.getId());

                newChainIds.addElement("" + pathObject.getId());
                // newChainIds keeps growing, so each entry's chain id covers every id from the
                // area down to that entry.
                String newChainId = pathHolder.getPathChainId(newChainIds);
                pathNavigationBean.setChainId(newChainId);

                pathNavigation.add(pathNavigationBean);
            }
        }
        else
        {
            // new Long(startFolderId) throws NumberFormatException if startFolderId is not
            // numeric.
            Hashtable folderHash = folder
                    .getAllFolderPathObjects(new Long(startFolderId));
            Enumeration folderEnum = folderHash.elements();

            AreaNameControlBean areaControlBean = null;

            while (folderEnum.hasMoreElements())
            {
                Vector pathPieces = (Vector)folderEnum.nextElement();
                areaControlBean = null;

                int startFolderPos = 0;
                int len = pathPieces.size();

                for (int i = 0; i < len; i++)
                {
                    GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces
                            .elementAt(i);

                    AreaNameControlBean areaControlBeanTmp = configurator
                            .getAreaNameControlBeanById(""
                                    + pathObject.getId());

                    if (areaControlBeanTmp != null)
                    {
                        // ueberprueft ob die ID des Control-Blocks der
                        // startFolderId entspricht
                        boolean isValid = true;
                        if (startFolderId != null)
                        {
                            long fId = new Long(areaControlBeanTmp
                                    .getFolderId());
                            // Here the start folder id arrives as a String and is converted for
                            // each comparison; chains without a matching control bean add no
                            // entries.
                            if (fId != new Long(startFolderId).longValue())
                            {
                                isValid = false;
                            }
                        }

                        // wenn er gueltig ist, Area und Position merken
                        if (isValid)
                        {
                            areaControlBean = areaControlBeanTmp;
                            startFolderPos = i;
                        }
                    }
                }

                // The priority check that ends the loop sits outside the admin check, so a
                // normal-priority area stops the search, while a low-priority area lets the loop
                // go on whether or not it was used.
                if (areaControlBean != null)
                {
                    // nur-Admins-Controlbeans werden nur fuer Admins beruecksichtigt
                    if (!areaControlBean.isLowPriority()
                            || sessionController.isAdminEnabled())
                    {
                        // Clearing drops entries from an earlier low-priority chain, so the result
                        // reflects only the latest qualifying chain.
                        pathNavigation.clear();
                        GlobalObjectClientBean areaFolder = (GlobalObjectClientBean) pathPieces
                                .elementAt(startFolderPos);
                        PathNavigationBean areaNavigationBean = new PathNavigationBean();
                        areaNavigationBean.setFolderId("" + areaFolder.getId());
                        areaNavigationBean.setName(webResources.getText(
                                webContext.getLocale(), areaControlBean
                                        .getTextKey()));
                        // The area entry shows the localized label instead of the folder's display
                        // name; entries in this branch get no chain id.
                        pathNavigation.add(areaNavigationBean);

                        // diese iteration startet nun nach der
                        // Start-Area-Folder
                        // und
                        // zerlegt dann den noch uebrigen Path
                        for (int i = startFolderPos + 1; i < len; i++)
                        {
                            GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces
                                    .elementAt(i);

                            WebHelper webHelper = new WebHelper();
                            String folderName = webHelper.getObjectDisplayName(
                                    webContext, pathObject);

                            PathNavigationBean pathNavigationBean = new PathNavigationBean();
                            pathNavigationBean.setName(folderName);
                            pathNavigationBean.setFolderId(""
                                    + pathObject.getId());
                            pathNavigation.add(pathNavigationBean);

                        }
                    }

                    // bei low priority weitermachen
                    if (!areaControlBean.isLowPriority())
                    {
                        // bei "normal" aufhoehren
                        break;
                    }
                }
            }
        }
        
        return pathNavigation;
    }

}
