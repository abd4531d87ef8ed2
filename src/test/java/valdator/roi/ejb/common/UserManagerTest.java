/*
 * Creates a user whose name is made unique by the clock, through UserManager under an admin
 * session, and checks the stored folders and e-mail profile of that user.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

/**
 * A new user gets the home folder of its primary profile with the mail folders below it, the
 * temporary folder and the e-mail profile at the local mail domain.
 */
public class UserManagerTest {

    @Test
    public void newUserGetsHomeAndMailFolders() throws Exception {
        SessionController admin = TestHost.adminSession();
        String name = "umuser" + System.currentTimeMillis();
        DirectoryUserObjectClientBean user = new UserManager(admin).createUser(name, "pw" + name, false);
        // Reads the user again by id, so the profile and folder checks see the stored state and
        // not the bean returned by createUser.
        user = (DirectoryUserObjectClientBean) admin.getGlobalObjectById(user.getId());
        assertEquals("/Home/" + name, user.getPrimaryUserProfile().getHomeFolder().getAnyFolderPath());
        assertNotNull(admin.findGlobalObjectByPath("/Home/" + name + "/Mail/INBOX"));
        // The INBOX must be owned by the new user, not by the admin session that created it.
        assertEquals(user.getId(), admin.findGlobalObjectByPath("/Home/" + name + "/Mail/INBOX").getOwner().getId());
        FolderObjectClientBean temp = user.getPrimaryUserProfile().getTmpFolder();
        assertEquals("/Home/" + name + "/Temp", temp.getAnyFolderPath());
        assertNotNull(temp.getAcl());
        // The address in the first e-mail profile must be the user name at the value of the
        // mail.host system property.
        assertEquals(name + "@" + System.getProperty("mail.host"), user.getEmailUserProfiles()[0].getEmailAddress());
        admin.disconnect();
    }
}
