package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

/**
 * Changes to directory users and their aliases.
 */
public class UserManager {

    private SessionController sessionController = null;

    public UserManager(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void update(UserManagerBean userManagerBean, DirectoryUserObjectClientBean user) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The names under which the user is known besides the login name.
     */
    public String[] getAliases(String userName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
