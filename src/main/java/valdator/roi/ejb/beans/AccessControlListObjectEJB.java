/*
 * Keeps the entries of an access control list and the two rights tables in step. update stores the
 * list through the inherited update and then, in the same transaction, replaces each grantee's
 * entry from the definition's entry definitions. Each new entry gets a row in ACLUSERTABLE when
 * its rights are nonzero, or in ACLUSERREVOKE when they are zero or absent. Removal deletes the
 * entry objects and the matching rows in both tables. Lookups run an id query and load each object
 * through getEntries, which returns null rather than an empty array.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Vector;

/**
 * This is the bean class for the AccessControlListObject enterprise bean. The entries of an ACL
 * are AccessControlEntryObjects (ACL, GRANTEE, RIGHTS); each is mirrored by its row in
 * ACLUSERTABLE (rights) or, with rights 0, in ACLUSERREVOKE, which the access checks read.
 */
public class AccessControlListObjectEJB extends GlobalObjectEJB {

    /**
     * Updates the ACL, then grants or revokes the entries of the definition
     * (AccessControlListObjectClientBean.grantOrRevokeAccess); an entry replaces the earlier
     * entry of the same grantee.
     */
    public SuperObjectClientBean update(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
        // One transaction covers the inherited update and every entry change, so they are
        // committed together at rth.end().
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            SuperObjectClientBean stored = super.update(sessionController, bean, def);
            // Only an ACL definition carries entry definitions; any other definition gets just the
            // inherited update.
            if (def instanceof AccessControlListObjectClientBeanDefinition) {
                Vector aceDefs = ((AccessControlListObjectClientBeanDefinition) def).getAceDefinitions();
                for (int i = 0; i < aceDefs.size(); i++) {
                    // Entries are applied in vector order and each call first deletes the
                    // grantee's earlier entry and rows, so if two definitions name the same
                    // grantee the later one wins.
                    addAccessControlEntry(sessionController, bean.getId(), (AccessControlEntryObjectClientBeanDefinition) aceDefs.elementAt(i));
                }
            }
            rth.end();
            return stored;
        } finally {
            rth.abort();
        }
    }

    /**
     * The grantee's rows are deleted only when the entry has a grantee value; otherwise just the
     * entry object is removed. deleteRows drops every row of that grantee in this ACL, not only
     * the ones belonging to this entry.
     */
    public void removeAccessControlEntryObject(SessionController sessionController, AccessControlListObjectClientBean acl, AccessControlEntryObjectClientBean ace) throws RemoteException, Exception {
        AttributeValue grantee = ace.getAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE);
        if (grantee != null && grantee.getAttributeValue() != null) {
            deleteRows(sessionController, acl.getId(), new Long(grantee.getLong()));
        }
        ace.delete();
    }

    /**
     * Removes every entry of the ACL, together with all its rows in ACLUSERTABLE and
     * ACLUSERREVOKE.
     */
    public void removeAllAccessControlEntryObject(SessionController sessionController, AccessControlListObjectClientBean acl) throws RemoteException, Exception {
        AccessControlEntryObjectClientBean[] aces = getAccessControlEntries(sessionController, acl);
        // The null guard is needed because getAccessControlEntries returns null, not an empty
        // array, when the ACL has no entries.
        for (int i = 0; aces != null && i < aces.length; i++) {
            aces[i].delete();
        }
        // A null grantee makes deleteRows clear the rows of every grantee, including rows that
        // have no matching entry object.
        deleteRows(sessionController, acl.getId(), null);
    }

    /**
     * The entries of the ACL, or null if it has none.
     */
    public AccessControlEntryObjectClientBean[] getAccessControlEntries(SessionController sessionController, AccessControlListObjectClientBean acl) throws RemoteException, Exception {
        // Rows come back in ascending ID order.
        return getEntries(sessionController, "select ID from ACCESSCONTROLENTRYOBJECT where ACL=? order by ID", new Object[] { acl.getId() });
    }

    public AccessControlEntryObjectClientBean[] getAccessControlEntries(SessionController sessionController, AccessControlListObjectClientBean acl, DirectoryObjectClientBean grantee) throws RemoteException, Exception {
        // A null grantee gives the same null result as "no entries", without querying.
        if (grantee == null) {
            return null;
        }
        return getEntries(sessionController, "select ID from ACCESSCONTROLENTRYOBJECT where ACL=? and GRANTEE=? order by ID", new Object[] { acl.getId(), grantee.getId() });
    }

    private void addAccessControlEntry(SessionController sessionController, Long aclId, AccessControlEntryObjectClientBeanDefinition aceDef) throws Exception {
        // Unlike rights, the grantee attribute is not checked for null here, so the definition
        // must carry a grantee.
        Long granteeId = new Long(aceDef.getAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE).getLong());
        AttributeValue level = aceDef.getAttribute(AccessControlEntryObjectClientBean.RIGHTS_ATTRIBUTE);
        // A missing rights attribute or a null value counts as 0, which means revoke. For example,
        // a definition without RIGHTS ends up as a row in ACLUSERREVOKE.
        long rights = level == null || level.getAttributeValue() == null ? 0 : level.getLong();
        // No ordering is needed because every match is deleted.
        AccessControlEntryObjectClientBean[] old = getEntries(sessionController, "select ID from ACCESSCONTROLENTRYOBJECT where ACL=? and GRANTEE=?", new Object[] { aclId, granteeId });
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        deleteRows(sessionController, aclId, granteeId);
        // Writes the resolved rights back so that the stored entry holds an explicit 0 instead of
        // no value, matching the row inserted below.
        aceDef.setAttribute(AccessControlEntryObjectClientBean.RIGHTS_ATTRIBUTE, AttributeValue.newAttributeValueObject(rights));
        sessionController.createInternalObject(aceDef);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Nonzero rights, for example 5, are stored with their value in ACLUSERTABLE. Zero is
            // recorded as an explicit revoke, which has no rights column.
            if (rights != 0) {
                execute(conn, "insert into ACLUSERTABLE (ACLID, USERID, RIGHTS) values (?, ?, ?)", new Object[] { aclId, granteeId, new Long(rights) });
            } else {
                execute(conn, "insert into ACLUSERREVOKE (ACLID, USERID) values (?, ?)", new Object[] { aclId, granteeId });
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Deletes the rows of the grantee (of every grantee if null) of the ACL in ACLUSERTABLE and
     * ACLUSERREVOKE.
     */
    private void deleteRows(SessionController sessionController, Long aclId, Long granteeId) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Both tables are cleared so that switching a grantee from grant to revoke, or back,
            // leaves no stale row in the other table.
            String[] tables = { "ACLUSERTABLE", "ACLUSERREVOKE" };
            for (int i = 0; i < tables.length; i++) {
                if (granteeId == null) {
                    execute(conn, "delete from " + tables[i] + " where ACLID=?", new Object[] { aclId });
                } else {
                    execute(conn, "delete from " + tables[i] + " where ACLID=? and USERID=?", new Object[] { aclId, granteeId });
                }
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * The ids are read on a short-lived connection that is closed before the objects are loaded.
     * An id whose object lookup returns null is skipped: ids {3, 7} with 7 no longer loadable
     * yield a one-element array. The result is null when no object remains.
     */
    private AccessControlEntryObjectClientBean[] getEntries(SessionController sessionController, String sql, Object[] params) throws Exception {
        long[] ids;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            ids = queryIds(cu.getConnection(), sql, params);
        } finally {
            cu.closeConnection();
        }
        Vector aces = new Vector();
        for (int i = 0; i < ids.length; i++) {
            SuperObjectClientBean ace = sessionController.getInternalObjectById(new Long(ids[i]));
            if (ace != null) {
                aces.addElement(ace);
            }
        }
        if (aces.size() == 0) {
            return null;
        }
        AccessControlEntryObjectClientBean[] result = new AccessControlEntryObjectClientBean[aces.size()];
        aces.copyInto(result);
        return result;
    }
}
