/*
 * Keeps directory group membership as relation objects and answers membership questions from SQL
 * over the relation tables. update changes the group and then adds and removes member relations,
 * all inside one RoiTransactionHandler span. The member and parent queries all go through
 * memberIds, which binds the relation class id before the caller's values and skips relations
 * whose left or right end is deleted. The returned ids are then turned into beans by
 * loadGlobalObjects. getAllMembers and getAllUserMembers walk sub-groups recursively through
 * collectMembers, which shares its two Hashtables across the recursion so each group is expanded
 * once and each member is listed once.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the bean class for the DirectoryGroupObject enterprise bean. Members are the right
 * objects of the group's GROUPMEMBERRELATIONOBJECTs (left object = group).
 */
public class DirectoryGroupObjectEJB extends GlobalObjectEJB {

    /**
     * Updates the group, then adds the members of the system option groupAddMembers (as primary
     * group if primaryGroup is true) and removes those of groupRemoveMembers.
     */
    public SuperObjectClientBean update(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
        // The group update, the added relations and the deleted relations share this one
        // transaction span. An exception before end() skips it and goes straight to abort() in the
        // finally block.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            SuperObjectClientBean stored = super.update(sessionController, bean, def);
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) bean;
            // The system options arrive as plain Objects and are cast here. A null option means
            // nothing to add or remove, and the loop conditions guard against that.
            DirectoryObjectClientBean[] add = (DirectoryObjectClientBean[]) def.getSystemOption("groupAddMembers");
            Boolean primary = (Boolean) def.getSystemOption("primaryGroup");
            for (int i = 0; add != null && i < add.length; i++) {
                // Null entries are skipped. A member that already has a relation to the group gets
                // no second one, so adding the same member twice leaves one relation.
                if (add[i] != null && !isDirectMember(sessionController, group, add[i])) {
                    GroupMemberRelationObjectClientBeanDefinition relDef = new GroupMemberRelationObjectClientBeanDefinition(sessionController);
                    // The primaryGroup option is read once and applies to every member added in
                    // this call. A missing option counts as false.
                    relDef.setPrimaryGroup(primary != null && primary.booleanValue());
                    group.addRelationship(add[i], relDef);
                }
            }
            DirectoryObjectClientBean[] remove = (DirectoryObjectClientBean[]) def.getSystemOption("groupRemoveMembers");
            for (int i = 0; remove != null && i < remove.length; i++) {
                // Every relation from this group to the member is deleted, not just the first one.
                // Each relation is loaded by its id and deleted through its own remote reference
                // with a fresh definition. A null entry yields an empty id array, so nothing is
                // deleted for it.
                long[] relationIds = remove[i] == null ? new long[0]
                    : memberIds(sessionController, "select r.ID", "r.LEFTOBJECT=? and r.RIGHTOBJECT=?", new Object[] { group.getId(), remove[i].getId() });
                for (int j = 0; j < relationIds.length; j++) {
                    SuperObjectClientBean relation = sessionController.getInternalObjectById(new Long(relationIds[j]));
                    relation.getRemoteReference().delete(sessionController, relation, relation.getNewDefinition(sessionController));
                }
            }
            rth.end();
            return stored;
        } finally {
            rth.abort();
        }
    }

    /**
     * Members of the group and of its sub-groups (each once); selectedGroups holds the ids of the
     * groups already visited and is filled on the way.
     */
    public DirectoryObjectClientBean[] getAllMembers(SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups) throws RemoteException, Exception {
        Vector members = new Vector();
        // Example: group A holds group B and user u1, and B holds u1 and u2. The result is B, u1,
        // u2, with u1 listed once. A caller's selectedGroups table keeps the visited groups after
        // the call.
        collectMembers(sessionController, group, selectedGroups == null ? new Hashtable() : selectedGroups, members, new Hashtable(), false);
        return toArray(members);
    }

    /**
     * The users among the members of the group and of its sub-groups.
     */
    public DirectoryObjectClientBean[] getAllUserMembers(SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups) throws RemoteException, Exception {
        Vector members = new Vector();
        // Same walk as getAllMembers with usersOnly set. Groups are still descended into but left
        // out of the result, so the example from getAllMembers yields u1, u2.
        collectMembers(sessionController, group, selectedGroups == null ? new Hashtable() : selectedGroups, members, new Hashtable(), true);
        return toArray(members);
    }

    public DirectoryObjectClientBean[] getDirectMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws RemoteException, Exception {
        // The three getDirect methods run the same query and differ only in the bean class they
        // pass to loadGlobalObjects.
        return (DirectoryObjectClientBean[]) loadGlobalObjects(sessionController, memberIds(sessionController, "select r.RIGHTOBJECT", "r.LEFTOBJECT=?", new Object[] { group.getId() }), DirectoryObjectClientBean.class);
    }

    public DirectoryGroupObjectClientBean[] getDirectGroupMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws RemoteException, Exception {
        return (DirectoryGroupObjectClientBean[]) loadGlobalObjects(sessionController, memberIds(sessionController, "select r.RIGHTOBJECT", "r.LEFTOBJECT=?", new Object[] { group.getId() }), DirectoryGroupObjectClientBean.class);
    }

    public DirectoryUserObjectClientBean[] getDirectUserMembers(SessionController sessionController, DirectoryGroupObjectClientBean group) throws RemoteException, Exception {
        return (DirectoryUserObjectClientBean[]) loadGlobalObjects(sessionController, memberIds(sessionController, "select r.RIGHTOBJECT", "r.LEFTOBJECT=?", new Object[] { group.getId() }), DirectoryUserObjectClientBean.class);
    }

    /**
     * The groups the group is a direct member of.
     */
    public DirectoryGroupObjectClientBean[] getParentGroups(SessionController sessionController, DirectoryGroupObjectClientBean group) throws RemoteException, Exception {
        // The query is reversed: the group is matched as the right object, and the left objects of
        // its relations are returned.
        return (DirectoryGroupObjectClientBean[]) loadGlobalObjects(sessionController, memberIds(sessionController, "select r.LEFTOBJECT", "r.RIGHTOBJECT=?", new Object[] { group.getId() }), DirectoryGroupObjectClientBean.class);
    }

    public boolean isDirectMember(SessionController sessionController, DirectoryGroupObjectClientBean group, DirectoryObjectClientBean member) throws RemoteException, Exception {
        // True when at least one live relation exists. update relies on this check to avoid
        // creating duplicate memberships.
        return memberIds(sessionController, "select r.ID", "r.LEFTOBJECT=? and r.RIGHTOBJECT=?", new Object[] { group.getId(), member.getId() }).length > 0;
    }

    private void collectMembers(SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups, Vector members, Hashtable memberIds, boolean usersOnly) throws Exception {
        // The group is marked visited before its members are read. A cycle such as A in B and B in
        // A therefore ends when the walk comes back to A instead of recursing forever.
        if (selectedGroups.containsKey(group.getId())) {
            return;
        }
        selectedGroups.put(group.getId(), group);
        DirectoryObjectClientBean[] direct = getDirectMembers(sessionController, group);
        for (int i = 0; direct != null && i < direct.length; i++) {
            boolean isGroup = direct[i] instanceof DirectoryGroupObjectClientBean;
            // memberIds dedups across all visited groups, so a user reachable through two
            // sub-groups is added once. The insertion order of the Vector decides the result
            // order.
            if ((!usersOnly || !isGroup) && !memberIds.containsKey(direct[i].getId())) {
                memberIds.put(direct[i].getId(), direct[i]);
                members.addElement(direct[i]);
            }
            // The group check is separate from the add check. A sub-group is expanded even when it
            // was already listed or is left out because only users are wanted.
            if (isGroup) {
                collectMembers(sessionController, (DirectoryGroupObjectClientBean) direct[i], selectedGroups, members, memberIds, usersOnly);
            }
        }
    }

    /**
     * The column chosen by select of the GROUPMEMBERRELATIONOBJECTs r whose ends are not deleted
     * and that meet the condition.
     */
    private long[] memberIds(SessionController sessionController, String select, String condition, Object[] params) throws Exception {
        // The relation class id fills the first placeholder, i.CLASSID, and the caller's values
        // follow in the order of the condition. For example, isDirectMember's {group, member}
        // becomes {classId, group, member}.
        Object[] allParams = new Object[params.length + 1];
        allParams[0] = sessionController.getClassObject(GroupMemberRelationObjectClientBean.CLASS_NAME).getId();
        System.arraycopy(params, 0, allParams, 1, params.length);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            return queryIds(cu.getConnection(), select + " from RELATIONOBJECT r, INTERNALOBJECT i, GLOBALOBJECT lo, GLOBALOBJECT ro"
                + " where i.ID=r.ID and lo.ID=r.LEFTOBJECT and ro.ID=r.RIGHTOBJECT and i.CLASSID=? and " + condition
                + " and (lo.DELETOR is null or lo.DELETOR=0) and (ro.DELETOR is null or ro.DELETOR=0) order by r.ID", allParams);
        } finally {
            // The connection is closed even when the query fails.
            cu.closeConnection();
        }
    }

    private static DirectoryObjectClientBean[] toArray(Vector members) {
        // An empty result gives null rather than an empty array, and callers must check for it.
        if (members.size() == 0) {
            return null;
        }
        DirectoryObjectClientBean[] result = new DirectoryObjectClientBean[members.size()];
        members.copyInto(result);
        return result;
    }
}
