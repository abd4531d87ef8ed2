/*
 * Builds the rows of an attachment list for one object. getItemContainer asks the object for its
 * attachment relations in the chosen direction. getAttachedObjects turns each related object into
 * an ObjectInfoBean with the creator's name, the relation date and alternating row shading, and
 * fillPaths adds one shaded path entry per parent folder of that object. An object appears once,
 * however many relations point to it. The shading counter is a field of the helper, so it carries
 * on across calls made on the same instance.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttachmentRelationBean;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ObjectInfoPathListLoadHelper extends BaseListLoadHelper {

	/**
	 * Counts the rows this instance has added and drives their alternating shading; nothing resets
	 * it, so a second getItemContainer call starts at the count the first one left.
	 */
	private int attachmentCounter = 0;
    
    public ObjectInfoPathListLoadHelper(WebContext webContext, HttpServletRequest request) {
         super(webContext, request);    
    }
        
    /**
     * Returns null, not an empty array, when globalObject is null or no attachment could be
     * loaded; otherwise it returns one container per distinct attached object, in relation order,
     * each paired with globalObject.
     */
    public ObjectInfoPathItemContainer[] getItemContainer(GlobalObjectClientBean globalObject, boolean isAttachedTo) throws Exception {
        ObjectInfoPathItemContainer[] itemContainer = null;
        ArrayList attachmentList = new ArrayList();
        if(globalObject != null) {
            AttachmentRelationBean[] attachmentRelations = globalObject.getAttachmentsRelations(isAttachedTo);
            attachmentList.addAll(getAttachedObjects(attachmentRelations));
            int attaLen = attachmentList.size();
            if(attaLen > 0) {                
                itemContainer = new ObjectInfoPathItemContainer [attaLen];
                for (int i =0; i < attaLen; i++ ) {
                    itemContainer[i] = new ObjectInfoPathItemContainer(attachmentList.get(i), globalObject, null);
                }
            }
        }
        return itemContainer;
    }
    
    
    /**
     * Skips relations whose object cannot be loaded, and any later relation to an object already
     * added, keyed by its id. The first relation seen for an object therefore supplies its creator
     * and date. Example: relations to ids 7, 9, 7 give two rows, shaded false then true when the
     * counter starts at 0.
     */
    private ArrayList getAttachedObjects(AttachmentRelationBean[] attachmentRelations) throws Exception {
        RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
        ArrayList allRelationsList = new ArrayList();
        if(attachmentRelations != null) {
            Hashtable multipleRelationsHash = new Hashtable();
            GlobalObjectClientBean attaObject;
            int len = attachmentRelations.length;
            for (int i = 0; i < len; i++) {
                attaObject = null;
                try {
                    attaObject = attachmentRelations[i].getGlobalObject();
                }
                catch (Exception e) {
                    // Fehler ignorieren: dieses Attachment erscheint dann nicht in der Liste.
                    attaObject = null;
                }                 
                if (attaObject != null && !multipleRelationsHash.containsKey(attaObject.getId())) {
                    RelationObjectClientBean rocb = attachmentRelations[i].getRelation();
                    DirectoryUserObjectClientBean duo;
                    ObjectInfoBean objectInfoBean = webUIHelper.getObjectInfo(attaObject, request);
                    // Odd counts shade the row; only added rows advance the counter, so skipped
                    // relations do not break the alternation.
                    objectInfoBean.setIsInterlaced(attachmentCounter % 2 == 1);
                    objectInfoBean.setGlobalObject(attaObject);
                    // Without a relation bean, the related-by name and the date stay as
                    // getObjectInfo set them; a relation without a creator gets an empty name.
                    if (rocb != null) {
                        duo = rocb.getCreator();
                        objectInfoBean.setRelatedBy(duo != null ? webUIHelper.getFullName(webContext, duo) : "");
                        objectInfoBean.setRelationDate(rocb.getCreateDate());
                    }
                    fillPaths(objectInfoBean);
                    allRelationsList.add(objectInfoBean);
                    // Only the key matters for the duplicate check; the empty string is stored
                    // because Hashtable refuses null values.
                    multipleRelationsHash.put(attaObject.getId(), "");
                    attachmentCounter++;
                }
            }  
        }
        return allRelationsList;         
    }
    
    /**
     * Appends one path entry per parent folder to the object's path list, leaving out parents
     * whose path cannot be resolved. Shading follows the parent index i, so skipped parents still
     * count: with parents P0, P1, P2 and no path for P1, the two rows shade false and false.
     */
    private void fillPaths(ObjectInfoBean objectInfo) throws Exception {
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();
        GlobalObjectClientBean globalObject = objectInfo.getGlobalObject();
        FolderObjectClientBean[] parents = globalObject.getParents();
        PathHelper pathHelper = new PathHelper();
        PathInfoBean pathInfoBean;
        if (parents != null) {
            int len = parents.length;
            for (int i = 0; i < len; i++) {
                pathInfoBean = pathHelper.getPath(parents[i], request);
        	    if(pathInfoBean != null) {
                    pathInfoBean.setIcon(wrp.getSmallIcon(parents[i]));
        		    pathInfoBean.setIsInterlaced(i % 2 == 1);
        		    objectInfo.getPathList().add(pathInfoBean);
        	    }
            }
        }    	
    }
}
