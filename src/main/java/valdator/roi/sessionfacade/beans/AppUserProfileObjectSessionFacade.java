/*
 * Collects the application, keyword, value and owning user in fields. It turns them into
 * upper-cased attributes only when create or update runs, then hands off to
 * GlobalObjectSessionFacade. create falls back to the login user and to the keyword as name;
 * update writes exactly the fields, so unset fields are dropped from the attributes.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates the application settings (keyword and value) of users.
 */
public class AppUserProfileObjectSessionFacade extends GlobalObjectSessionFacade {

    /**
     * Null until set; a null here removes the matching attribute at the next create or update.
     */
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

    /**
     * Creates the setting for the user set (by default the login user), named after its keyword
     * unless a name is set.
     */
    public GlobalObjectClientBean create() throws Exception {
        setProfileAttributes();
        DirectoryUserObjectClientBean user = directoryUserObject != null ? directoryUserObject : getSessionController().getLoginUser();
        setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, user);
        // A name set earlier through setAttribute wins; otherwise the keyword is used, e.g.
        // keyword "pageSize" gives the name "pageSize", and a null keyword leaves no name set.
        if (!hasAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE)) {
            setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, keyword);
        }
        return super.create();
    }

    /** Writes the application, keyword, value and user that were set. */
    public GlobalObjectClientBean update() throws Exception {
        setProfileAttributes();
        // Unlike create there is no login-user fallback: a null user removes the user attribute,
        // so it is not put into the definition.
        setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, directoryUserObject);
        return super.update();
    }

    /**
     * Shared by create and update, and must run before super.create or super.update, whose
     * fillDefinition copies the attributes map into the definition.
     */
    private void setProfileAttributes() {
        setAttributeInternal(AppUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, application);
        setAttributeInternal(AppUserProfileObjectClientBean.APPKEYWORD_ATTRIBUTE, keyword);
        setAttributeInternal(AppUserProfileObjectClientBean.APPVALUE_ATTRIBUTE, value);
    }
}
