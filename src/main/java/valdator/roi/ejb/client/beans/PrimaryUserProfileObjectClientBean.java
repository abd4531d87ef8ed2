/*
 * Client bean for PRIMARYUSERPROFILEOBJECT. The HOMEFOLDER and TMPFOLDER attributes hold
 * references to other objects, and each getter resolves its reference into a folder bean through
 * the sessionController. New definitions are generic GlobalObjectClientBeanDefinitions with this
 * class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Primary profile of a directory user.
 */
public class PrimaryUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "PRIMARYUSERPROFILEOBJECT";
    public static String HOMEFOLDER_ATTRIBUTE = "HOMEFOLDER";
    public static String TMPFOLDER_ATTRIBUTE = "TMPFOLDER";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * The user's home folder, e.g. /home/<user>.
     */
    public FolderObjectClientBean getHomeFolder() throws Exception {
        // The referenced object is resolved to a bean and then cast; if it is not a
        // FolderObjectClientBean, the cast throws a ClassCastException.
        return (FolderObjectClientBean) getAttribute(HOMEFOLDER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    /**
     * The user's folder for temporary files.
     */
    public FolderObjectClientBean getTmpFolder() throws Exception {
        return (FolderObjectClientBean) getAttribute(TMPFOLDER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }
}
