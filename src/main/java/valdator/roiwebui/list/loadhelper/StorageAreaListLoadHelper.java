/*
 * Builds one row per direct parent folder of an object, each holding the folder's path as resolved
 * by PathHelper together with the folder itself.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.viewmasks.objectinfo.common.StorageAreaItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class StorageAreaListLoadHelper extends BaseListLoadHelper {
    
    public StorageAreaListLoadHelper(WebContext webContext, HttpServletRequest request) {
         super(webContext, request);    
    }
    
    /**
     * Returns null when globalObject is null, has no parents, or none of its parents' paths
     * resolve. Rows keep the parent order, and unresolved parents are dropped.
     */
    public StorageAreaItemContainer[] getItemContainer(GlobalObjectClientBean globalObject) throws Exception  {
        StorageAreaItemContainer[] itemContainer = null;
        boolean hasResult = false;
        List pathInfoList = new ArrayList();
        if(globalObject != null) {
            FolderObjectClientBean[] parents = globalObject.getParents();
            int len = parents != null ? parents.length : 0;
            if(len > 0) {
                PathHelper pathHelper = new PathHelper();
                for (int i = 0; i < len; i++) {
                    PathInfoBean pathInfoBean = pathHelper.getPath(parents[i], request);
                    if(pathInfoBean != null) {
                        hasResult = true;
                        // Stores the parent on the path bean so that the container built below can
                        // read it back as its object.
                        pathInfoBean.setGlobalObject(parents[i]);
                        pathInfoList.add(pathInfoBean);
                    }
                }
            }
        }
        int len = pathInfoList.size();
        if(len > 0) {
            itemContainer = new StorageAreaItemContainer[len];
            for (int i =0; i < len; i++) {
                PathInfoBean pathInfoBean = (PathInfoBean) pathInfoList.get(i);
                itemContainer[i] = new StorageAreaItemContainer(pathInfoBean, pathInfoBean.getGlobalObject(), null);
            }
        }
        // hasResult is true exactly when at least one bean was added, so this returns
        // itemContainer in every case.
        return hasResult ? itemContainer : null;
    }
}
