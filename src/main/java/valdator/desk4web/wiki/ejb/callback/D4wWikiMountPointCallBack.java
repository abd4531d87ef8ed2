/*
 * Sets up wiki mount points, which are folders that act as the root of a wiki space. Before
 * create, the area name is fixed to D4wWikiArea. After a fresh create (not a copy), a ".media"
 * folder is made through a FolderObjectSessionFacade and added as an item of the new mount point.
 * When wiki files, folders or nested mount points are added and have no mount point, they take the
 * container's mount point as in the file and folder callbacks. Every hook ends in the base
 * implementation.
 */
package valdator.desk4web.wiki.ejb.callback;

import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFolderClientBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiMountPointClientBean;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class D4wWikiMountPointCallBack extends CustomFolderObjectCallBack {

    /**
     * The area name is set on every create, copies included, so any area name already in def is
     * replaced before the base create sees it.
     */
    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception{
        // default Area D4wWikiArea
        def.setAttribute(D4wWikiMountPointClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject("D4wWikiArea"));
        super.executeBeforeCreate(sessionController, def);
    }

    @Override
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception{
        // Only a freshly created mount point gets a ".media" folder here; when def is null it is
        // treated as fresh, while a copy does not get one made by this hook.
        if (def == null || def.getSystemOption("CopySuperObjectClientBean") == null){
            FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
            folderSessionFacade.setClassnameFromDestinationFolder(false);
            // The ".media" folder takes its area name, ACL and scope ACLs from the folder the
            // mount point is added to, given by the addToFolder option. Without that option it
            // takes the ACL and scope ACLs of the mount point itself.
            FolderObjectClientBean parentFolder =
                    (FolderObjectClientBean)def.getSystemOption("addToFolder");
            // Without an addToFolder option, no area name is set on the facade, so the ".media"
            // folder gets whatever the facade supplies by default.
            if (parentFolder != null){
                folderSessionFacade.setAttribute(D4wWikiMountPointClientBean.AREANAME_ATTRIBUTE, parentFolder.getAreaName());
            }
            // For example, a mount point created with addToFolder set to folder F gives ".media"
            // F's ACL and scope ACLs; with no option, both are taken from clientBean itself.
            FolderObjectClientBean aclFolder = parentFolder != null ? parentFolder : (FolderObjectClientBean)clientBean;
            folderSessionFacade.setAttribute(D4wWikiMountPointClientBean.NAME_ATTRIBUTE, ".media");
            folderSessionFacade.setAttribute(D4wWikiMountPointClientBean.ACL_ATTRIBUTE, aclFolder.getAcl());
            folderSessionFacade.setSystemOption("setScopeAcls", aclFolder.getScopeAclsById());
            // The folder is created first and then attached to the mount point, because addItem
            // needs an existing object.
            GlobalObjectClientBean modifiedObject = folderSessionFacade.create();
            ((D4wWikiMountPointClientBean)clientBean).addItem(modifiedObject);
        }
        // The base hook runs last, after the ".media" folder exists, whether or not one was made.
        super.executeAfterCreate(sessionController, def, clientBean);
    }

    @Override
    public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception{
        // Only the three wiki types get a mount point filled in; any other item reaches the base
        // hook unchanged.
        if (ro instanceof D4wWikiFileClientBean || ro instanceof D4wWikiFolderClientBean || ro instanceof D4wWikiMountPointClientBean){
            D4wWikiMountPointClientBean mountPoint = null;
            AttributeValue av = ro.getAttribute("WIKIMOUNTPOINT");
            // An attribute that is absent or resolves to no object counts as unset, so an item
            // that already has a mount point keeps it.
            if (av == null || av.getGlobalObjectClientBean(sessionController) == null){
                GlobalObjectClientBean gocb = (GlobalObjectClientBean)lo;
                if (gocb != null && gocb instanceof D4wWikiFolderClientBean){
                    // Inside a wiki folder the item shares that folder's mount point; directly
                    // under a mount point it refers to that mount point.
                    mountPoint = (D4wWikiMountPointClientBean)((D4wWikiFolderClientBean)gocb).getWikiMountPoint();
                    ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(mountPoint));
                }
                else if (gocb != null && gocb instanceof D4wWikiMountPointClientBean){
                    ro.setAttribute("WIKIMOUNTPOINT", AttributeValue.newAttributeValueObject(gocb));
                    mountPoint = (D4wWikiMountPointClientBean)gocb;
                }
            }
        }
        super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
    }
}
