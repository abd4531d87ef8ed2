package valdator.roi.ejb.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.interfaces.remote.GlobalObjectRemote;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class AccessControlTest {

    private static final long READ = 1;
    private static final long WRITE = 2;

    private static AccessControlListObjectClientBean createAcl(SessionController sc, String name, long granteeId, long rights) throws Exception {
        AccessControlListObjectSessionFacade facade = new AccessControlListObjectSessionFacade(sc);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/Role"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) facade.create();
        acl.grantOrRevokeAccess(entry(sc, granteeId, rights));
        return acl;
    }

    private static AccessControlEntryObjectClientBeanDefinition entry(SessionController sc, long granteeId, long rights) throws Exception {
        AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(sc);
        ace.setGranteeId(granteeId);
        ace.setRights(rights);
        return ace;
    }

    /** The rights the server reports, without the cache of the client bean. */
    private static long rights(SessionController sc, GlobalObjectClientBean object, DirectoryUserObjectClientBean user) throws Exception {
        return ((GlobalObjectRemote) object.getRemoteReference()).checkEffectiveAccess(sc, object, user, READ);
    }

    @Test
    public void aSecondUserGetsNoAccessUnderAnOwnerOnlyAcl() throws Exception {
        SessionController admin = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();

        DirectoryUserObjectClientBean second = new UserManager(admin).createUser("c3user" + suffix, "secret" + suffix, false);
        CredentialObject credential = new CredentialObject();
        credential.setUserName("c3user" + suffix);
        credential.setPassWord("secret" + suffix);
        SessionController secondSession = SessionController.connect(credential);
        assertEquals(second.getId(), secondSession.getLoginUserId());
        assertFalse(secondSession.isAdminEnabled());

        AccessControlListObjectClientBean ownerOnly = createAcl(admin, "c3ownerOnly" + suffix, AccessControlEntryObjectClientBean.GRANTEE_OWNER, GlobalObjectEJB.ALL_RIGHTS);
        assertEquals(ownerOnly.getId(), admin.getAclByName("c3ownerOnly" + suffix).getId());
        AccessControlEntryObjectClientBean[] entries = ownerOnly.getAccessControlEntries();
        assertEquals(1, entries.length);
        assertEquals(GlobalObjectEJB.ALL_RIGHTS, entries[0].getRights());

        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(admin);
        facade.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Files"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "c3folder" + suffix);
        facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, admin.getLoginUser());
        facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, ownerOnly);
        GlobalObjectClientBean folder = facade.create();
        assertArrayEquals(new long[] { ownerOnly.getId().longValue() }, folder.getAllAclIDs());

        // the owner has every right, the second user none
        assertEquals(GlobalObjectEJB.ALL_RIGHTS, rights(admin, folder, admin.getLoginUser()));
        assertEquals(0, rights(admin, folder, second));
        assertFalse(admin.getGlobalObjectById(folder.getId()).checkEffectiveAccess(second, READ));
        assertFalse(admin.getGlobalObjectById(folder.getId()).checkEffectiveAccess(second, WRITE));

        // a scope ACL granting everybody read gives the second user read access only
        AccessControlListObjectClientBean everybodyReads = createAcl(admin, "c3everybodyReads" + suffix, AccessControlEntryObjectClientBean.GRANTEE_EVERYBODY, READ);
        folder.setScopeAcl(everybodyReads);
        assertArrayEquals(new long[] { everybodyReads.getId().longValue() }, folder.getScopeAclsById());
        assertTrue(folder.isScopeAclSet(everybodyReads, 1));
        assertEquals(READ, rights(admin, folder, second));
        assertTrue(admin.getGlobalObjectById(folder.getId()).checkEffectiveAccess(second, READ));
        assertFalse(admin.getGlobalObjectById(folder.getId()).checkEffectiveAccess(second, WRITE));

        // revoking "everybody" for the second user takes it away again
        everybodyReads.grantOrRevokeAccess(entry(admin, second.getId().longValue(), 0));
        assertEquals(0, rights(admin, folder, second));

        folder.deleteAllScopeAcls();
        assertNull(folder.getScopeAcls());
        assertArrayEquals(new long[] { ownerOnly.getId().longValue() }, folder.getAllAclIDs());
        secondSession.disconnect();
        admin.disconnect();
    }
}
