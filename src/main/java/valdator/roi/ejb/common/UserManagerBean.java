/*
 * Serializable holder of a user name and a lock state kept as a string. UserManager.update reads
 * only the lock state and treats null as no change.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Changes to a user that UserManager.update applies.
 */
public class UserManagerBean implements Serializable {

    private String userName = null;
    private String lockstate = null;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLockstate() {
        return lockstate;
    }

    public void setLockstate(String lockstate) {
        this.lockstate = lockstate;
    }
}
