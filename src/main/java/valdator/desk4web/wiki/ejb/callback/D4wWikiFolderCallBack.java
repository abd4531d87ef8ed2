package valdator.desk4web.wiki.ejb.callback;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Folder counterpart of the file callback: a wiki folder takes the mount point of its parent
 * folder or mount point.
 */
public class D4wWikiFolderCallBack extends CustomFolderObjectCallBack {

    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception{
        // Copies drop the source's mount point, so the add-item step below sets it from the new
        // parent.
        if (def != null && def.getSystemOption("CopySuperObjectClientBean") != null){
            def.setAttribute("WIKIMOUNTPOINT", null);
        }
        super.executeBeforeCreate(sessionController, def);
    }

    @Override
    public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception{
        D4wWikiMountPointClientBean mountPoint = null;
        AttributeValue av = ro.getAttribute("WIKIMOUNTPOINT");
        // Only a missing or unresolvable mount point is replaced; a valid one is kept.
        if (av == null || av.getGlobalObjectClientBean(sessionController) == null){
            GlobalObjectClientBean gocb = (GlobalObjectClientBean)(Object)lo;
            if (gocb != null && gocb instanceof D4wWikiFolderClientBean){
                mountPoint = (D4wWikiMountPointClientBean)((D4wWikiFolderClientBean)gocb).getWikiMountPoint();

                // Under a wiki folder the value is written through ro.update on a fresh definition
                // carrying doNotEA. Under a mount point it is only set on ro.
                GlobalObjectClientBeanDefinition defWM =
                        (GlobalObjectClientBeanDefinition)ro.getNewDefinition(sessionController);
                defWM.setSystemOption("doNotEA", "");
                defWM.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(mountPoint));
                ro.update(defWM);
            }
            else if (gocb != null && gocb instanceof D4wWikiMountPointClientBean){
                ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(gocb));
                mountPoint = (D4wWikiMountPointClientBean)gocb;
            }
        }
        super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
    }
}
