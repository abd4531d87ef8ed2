/*
 * Lists an object's folder paths other than those of its direct parents. getItemContainer first
 * collects the direct parents' paths into a table keyed by path string. It then asks PathHelper
 * for all folder paths of the object and keeps those whose string is not in the table, wrapping
 * each one in a container.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaAllItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class StorageAreaAllListLoadHelper extends BaseListLoadHelper {
      
    public StorageAreaAllListLoadHelper(WebContext webContext, HttpServletRequest request) {
         super(webContext, request);    
    }
        
    /**
     * Returns null when globalObject is null, when no folder paths come back, or when every path
     * belongs to a direct parent. Example: a direct parent path "/A/B" with all paths "/A/B" and
     * "/C" gives one container, for "/C". Path strings must not be null, because Hashtable throws
     * on null keys.
     */
    public StorageAreaAllItemContainer[] getItemContainer(GlobalObjectClientBean globalObject, SessionController sessionController) throws Exception {
        StorageAreaAllItemContainer[] storageAreaAllItemContainer = null;
        Hashtable pathsHash = new Hashtable();
        List pathsList = new ArrayList();
        if(globalObject != null) {
            PathHelper pathHelper = new PathHelper();
            FolderObjectClientBean[] parents = globalObject.getParents();
            int len = parents != null ? parents.length : 0;
            for (int i = 0; i < len; i++) {
                PathInfoBean pathInfoBean = pathHelper.getPath(parents[i], request); 
                if(pathInfoBean != null) {
                    String path = pathInfoBean.getPath();
                    // Two parents with the same path string leave one entry, the later bean
                    // replacing the earlier; the table is used only for membership.
                    pathsHash.put(path, pathInfoBean);
                }
            }
            
            PathInfoBean[] allFolderPathInfos = pathHelper.getAllFolderPaths(globalObject, true, request);
            len = allFolderPathInfos != null ? allFolderPathInfos.length : 0;
            if(len > 0) {
                PathInfoBean pathInfoBean;
                String path;
                for(int i = 0; i < len; i++) {
                    pathInfoBean = allFolderPathInfos[i];
                    path = pathInfoBean.getPath();
                    // Paths are compared by string alone, so a folder path equal to a parent's
                    // path is dropped even if its bean differs.
                    if(!pathsHash.containsKey(path)) {
                        pathsList.add(pathInfoBean);
                    }
                } 
                int listLen = pathsList.size();
                if (listLen > 0) {
                    storageAreaAllItemContainer = new StorageAreaAllItemContainer[listLen];
                    for (int i = 0; i < listLen; i++) {
                        pathInfoBean = (PathInfoBean) pathsList.get(i);  
                        // Each container takes the object carried by the path bean itself, not
                        // globalObject.
                        storageAreaAllItemContainer[i] = new StorageAreaAllItemContainer(pathInfoBean, pathInfoBean.getGlobalObject() , null);
                    }
                }
            }
        }
        return storageAreaAllItemContainer;
    }
  
}
