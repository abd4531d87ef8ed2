/*
 * Checks through an admin session that an ACL reports a first-associated relation for an object
 * only while that object also sits in a folder carrying a different ACL. An ACL is created in the
 * Role folder. Two folders under Files get that ACL and no explicit ACL respectively, and an item
 * carrying the ACL starts in the first of them. Adding the item to the second folder gives it the
 * relation, and removing the item from there takes it away again.
 */
package valdator.roi.ejb.callback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * The first-associated relation of an ACL follows the folders its object is in.
 */
public class FolderObjectCallBackTest {

    /**
     * Creates a folder in parent without setting the facade's transaction flag; the ACL attribute
     * is set only when an ACL is given, otherwise the facade's default applies.
     */
    private static FolderObjectClientBean folder(SessionController sc, FolderObjectClientBean parent, String name, AccessControlListObjectClientBean acl) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        if (acl != null) {
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        }
        return (FolderObjectClientBean) facade.create();
    }

    @Test
    public void firstAssociatedRelationLeavesWithTheLastFolderOfAnotherAcl() throws Exception {
        SessionController sc = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        AccessControlListObjectSessionFacade aclFacade = new AccessControlListObjectSessionFacade(sc);
        aclFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/Role"));
        aclFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "cbAcl" + suffix);
        AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) aclFacade.create();

        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FolderObjectClientBean sameAcl = folder(sc, files, "cbSame" + suffix, acl);
        FolderObjectClientBean otherAcl = folder(sc, files, "cbOther" + suffix, null);
        FolderObjectClientBean item = folder(sc, sameAcl, "cbItem", acl);
        // While the item lies only in a folder with its own ACL, there is no first-associated
        // relation.
        assertNull(acl.getFirstAssociatedRelationObject(item));

        // Placing the item also in the folder without that ACL makes the relation appear; removing
        // it from there makes it disappear.
        otherAcl.addItem(item);
        assertNotNull(acl.getFirstAssociatedRelationObject(item));
        otherAcl.removeItem(item);
        assertNull(acl.getFirstAssociatedRelationObject(item));
        // Ends the session at the end of the test.
        sc.disconnect();
    }
}
