/*
 * Gives wiki folders their own class, a way to reach their mount point, and the rule for what is
 * created inside them. Creation inside a wiki folder is delegated to a mount point bean, so a wiki
 * folder and its mount point create the same kinds of children.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A folder inside a wiki; WIKIMOUNTPOINT refers to the mount point the folder belongs to.
 */
public class D4wWikiFolderClientBean extends FolderObjectClientBean implements Serializable {
    public static String CLASS_NAME = "D4WWIKIFOLDER";

    public static final String WIKIMOUNTPOINT_ATTRIBUTE = "WIKIMOUNTPOINT";

    /**
     * Returns a definition bound to D4WWIKIFOLDER, used to create wiki folders themselves.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wWikiFolderClientBeanDefinition(sessionController);
    }

    /**
     * Resolves the WIKIMOUNTPOINT attribute to its object through the bean's session controller;
     * WikiUtils.getMountPoint uses it and falls back to the folder when the result is not a
     * folder.
     */
    public GlobalObjectClientBean getWikiMountPoint() throws Exception {
        return getAttribute(WIKIMOUNTPOINT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    /**
     * Folders and files created in a wiki folder become wiki folders and files, as below the
     * mount point.
     */
    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co,
            GlobalObjectClientBean gocb, GlobalObjectClientBeanDefinition def) throws Exception {
        // Passes all four arguments on unchanged to a newly made mount point bean.
        return new D4wWikiMountPointClientBean().getCreateDefinition(sessionController, co, gocb, def);
    }
}
