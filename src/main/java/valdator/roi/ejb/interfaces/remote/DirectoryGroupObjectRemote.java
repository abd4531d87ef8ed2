/*
 * Remote EJB contract for reading a directory group's membership on the server: direct members,
 * those members split into groups and users, all members through nested groups, parent groups and
 * a direct-membership test. The generic object operations come from GlobalObjectRemote. Every call
 * passes the caller's SessionController and the group as a client bean.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * This is the remote interface for DirectoryGroupObject enterprise bean.
 */
public interface DirectoryGroupObjectRemote extends GlobalObjectRemote {

    /**
     * Members of the group and of its sub-groups; selectedGroups collects the groups already
     * visited.
     */
    public DirectoryObjectClientBean[] getAllMembers(SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Takes the same visited-groups table as getAllMembers, and its result is typed as
     * DirectoryObjectClientBean[] even though the name limits it to users.
     */
    public DirectoryObjectClientBean[] getAllUserMembers(SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Returns the general bean type, while getDirectGroupMembers and getDirectUserMembers return
     * narrower arrays named for groups and for users.
     */
    public DirectoryObjectClientBean[] getDirectMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws java.rmi.RemoteException, java.lang.Exception;

    public DirectoryGroupObjectClientBean[] getDirectGroupMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws java.rmi.RemoteException, java.lang.Exception;

    public DirectoryUserObjectClientBean[] getDirectUserMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws java.rmi.RemoteException, java.lang.Exception;

    public DirectoryGroupObjectClientBean[] getParentGroups(SessionController sessionController, DirectoryGroupObjectClientBean group) throws java.rmi.RemoteException, java.lang.Exception;

    public boolean isDirectMember(SessionController sessionController, DirectoryGroupObjectClientBean group, DirectoryObjectClientBean member) throws java.rmi.RemoteException, java.lang.Exception;
}
