/*
 * Keeps the WIKIMOUNTPOINT attribute of wiki folders consistent, and passes it down to their
 * contents. A copy loses its mount point on create. When a folder is added to a wiki folder, it
 * gets that folder's mount point through a full update. That update runs executeAfterUpdate, which
 * gives the same mount point to every wiki file and folder item that lacks one. When a folder is
 * added directly to a mount point, only its attribute is set. Each hook ends by calling the base
 * class.
 */
package valdator.desk4web.wiki.ejb.callback;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class D4wWikiFolderCallBack extends CustomFolderObjectCallBack {

    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception{
        // Clearing the copied mount point leaves the attribute empty, so executeBeforeAddItem sets
        // it from wherever the copy is placed.
        if (def != null && def.getSystemOption("CopySuperObjectClientBean") != null){
            def.setAttribute("WIKIMOUNTPOINT", null);
        }
        super.executeBeforeCreate(sessionController, def);
    }

    /**
     * A folder that gets its mount point hands it on to its items that have none: the items of a
     * copy are copied into it before it joins its new parent, so at every depth they take the
     * copy's mount point from here.
     */
    @Override
    public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception{
        AttributeValue mountPoint = def.getAttribute("WIKIMOUNTPOINT");
        // Nothing is passed on unless this update carries a mount point that resolves to an
        // object. An update with no WIKIMOUNTPOINT in def leaves the items alone.
        if (mountPoint != null && mountPoint.getGlobalObjectClientBean(sessionController) != null){
            GlobalObjectClientBean[] items = ((FolderObjectClientBean)clientBean).getItems();
            // A folder with no items, or a null item array, runs the loop zero times.
            for (int i = 0; items != null && i < items.length; i++){
                AttributeValue av = items[i].getAttribute("WIKIMOUNTPOINT");
                // Items of other types, and items that already have a resolvable mount point, are
                // skipped, so an item's own mount point is never overwritten.
                if ((items[i] instanceof D4wWikiFileClientBean || items[i] instanceof D4wWikiFolderClientBean)
                        && (av == null || av.getGlobalObjectClientBean(sessionController) == null)){
                    // Each item is updated through a fresh definition of its own class that
                    // carries only the doNotEA option and the mount point.
                    GlobalObjectClientBeanDefinition defItem =
                            (GlobalObjectClientBeanDefinition)items[i].getNewDefinition(sessionController);
                    defItem.setSystemOption("doNotEA", "");
                    defItem.setAttribute("WIKIMOUNTPOINT", mountPoint);
                    // When the item is a wiki folder, this update runs this same hook for it, and
                    // that is how the next level down is reached.
                    items[i].update(defItem);
                }
            }
        }
        super.executeAfterUpdate(sessionController, def, clientBean);
    }

    @Override
    public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception{
        D4wWikiMountPointClientBean mountPoint = null;
        AttributeValue av = ro.getAttribute("WIKIMOUNTPOINT");
        if (av == null || av.getGlobalObjectClientBean(sessionController) == null){
            GlobalObjectClientBean gocb = (GlobalObjectClientBean)lo;
            // As in the file callback, only a missing or unresolvable mount point is filled in,
            // and lo must be a wiki folder or a mount point.
            if (gocb != null && gocb instanceof D4wWikiFolderClientBean){
                mountPoint = (D4wWikiMountPointClientBean)((D4wWikiFolderClientBean)gocb).getWikiMountPoint();

                // Instead of just setting the attribute, the folder is updated, so
                // executeAfterUpdate runs and passes the mount point to items the folder already
                // holds.
                GlobalObjectClientBeanDefinition defWM =
                        (GlobalObjectClientBeanDefinition)ro.getNewDefinition(sessionController);
                defWM.setSystemOption("doNotEA", "");
                defWM.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(mountPoint));
                ro.update(defWM);
            }
            else if (gocb != null && gocb instanceof D4wWikiMountPointClientBean){
                // Added directly under a mount point, only the attribute is set and no update
                // runs, so existing items are not touched here.
                ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(gocb));
                mountPoint = (D4wWikiMountPointClientBean)gocb;
            }
        }
        super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
    }
}
