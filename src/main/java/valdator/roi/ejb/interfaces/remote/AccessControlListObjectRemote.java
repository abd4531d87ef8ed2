/*
 * Remote interface for access control lists that adds reading and removing an ACL's entries to the
 * GlobalObjectRemote operations. Every method takes the caller's SessionController and the ACL
 * bean explicitly, and each may throw RemoteException or any Exception.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * This is the remote interface for AccessControlListObject enterprise bean.
 */
public interface AccessControlListObjectRemote extends GlobalObjectRemote {

    /**
     * Removes only the given entry, while removeAllAccessControlEntryObject empties the whole list
     * in one call.
     */
    public void removeAccessControlEntryObject(SessionController sessionController, AccessControlListObjectClientBean acl, AccessControlEntryObjectClientBean ace) throws java.rmi.RemoteException, java.lang.Exception;

    public void removeAllAccessControlEntryObject(SessionController sessionController, AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Returns all entries of the list whatever their grantee, unlike the overload that filters by
     * grantee.
     */
    public AccessControlEntryObjectClientBean[] getAccessControlEntries(SessionController sessionController, AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Only the entries whose grantee is the given directory object.
     */
    public AccessControlEntryObjectClientBean[] getAccessControlEntries(SessionController sessionController, AccessControlListObjectClientBean acl, DirectoryObjectClientBean grantee) throws java.rmi.RemoteException, java.lang.Exception;
}
