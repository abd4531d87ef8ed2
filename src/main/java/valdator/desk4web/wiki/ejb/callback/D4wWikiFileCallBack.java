/*
 * Keeps the WIKIMOUNTPOINT attribute of a wiki file in step with where the file is placed, through
 * two hooks of the file callback base. When a copy is created (the CopySuperObjectClientBean
 * system option is set), its mount point is cleared. When the file is added to a wiki folder or to
 * a mount point and has no usable mount point, it takes one from that container. Both hooks then
 * call the base implementation.
 */
package valdator.desk4web.wiki.ejb.callback;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.ejb.callback.CustomFileObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class D4wWikiFileCallBack extends CustomFileObjectCallBack {

    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception{
        // A copy would otherwise keep the source's mount point, so it is cleared here and filled
        // in from the new parent by executeBeforeAddItem.
        if (def != null && def.getSystemOption("CopySuperObjectClientBean") != null){
            def.setAttribute("WIKIMOUNTPOINT", null);
        }
        super.executeBeforeCreate(sessionController, def);
    }

    @Override
    public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception{
        D4wWikiMountPointClientBean mountPoint = null;
        AttributeValue av = ro.getAttribute("WIKIMOUNTPOINT");
        // A mount point is only filled in when the attribute is absent or resolves to no object,
        // so an existing one is never replaced. lo is the container, and a container of any other
        // type leaves ro unchanged.
        if (av == null || av.getGlobalObjectClientBean(sessionController) == null){
            GlobalObjectClientBean gocb = (GlobalObjectClientBean)lo;
            if (gocb != null && gocb instanceof D4wWikiFolderClientBean){
                // A file in a wiki folder shares that folder's mount point rather than pointing at
                // the folder.
                mountPoint = (D4wWikiMountPointClientBean)((D4wWikiFolderClientBean)gocb).getWikiMountPoint();
                ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(mountPoint));
            }
            else if (gocb != null && gocb instanceof D4wWikiMountPointClientBean){
                ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(gocb));
                mountPoint = (D4wWikiMountPointClientBean)gocb;
            }
        }
        super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
    }
}
