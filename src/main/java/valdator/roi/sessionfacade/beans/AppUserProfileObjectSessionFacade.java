package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates the application settings (keyword and value) of users.
 */
public class AppUserProfileObjectSessionFacade extends GlobalObjectSessionFacade {

    private String application = null;
    private String keyword = null;
    private String value = null;
    private DirectoryUserObjectClientBean directoryUserObject = null;

    public AppUserProfileObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new GlobalObjectClientBeanDefinition(sessionController, AppUserProfileObjectClientBean.CLASS_NAME));
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The user the setting belongs to. */
    public void setDirectoryUserObject(DirectoryUserObjectClientBean directoryUserObject) {
        this.directoryUserObject = directoryUserObject;
    }
}
