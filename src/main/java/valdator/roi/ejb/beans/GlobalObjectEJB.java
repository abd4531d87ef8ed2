/*
 * Implements the server-side behaviour of global objects on top of SuperObjectEJB. It covers
 * lock-aware updates, parent folders and folder paths, relation lookups and creation, deletion
 * with cascading relations, the recycle bin and ACL rows. Most lookups go through selectIds or
 * executeUpdate, which open a ConnectionUtils connection per call and convert bind values with
 * getParameters; the ACL methods use the static queryIds and execute on one connection per method.
 * Class-specific SQL is assembled from class metadata: getColumn maps an attribute to a table and
 * column, and getAlias with getFromWhere joins the class tables on ID. Multi-step changes run
 * inside a RoiTransactionHandler that is aborted in a finally block unless end was reached.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the bean class for the GlobalObject enterprise bean.
 */
public class GlobalObjectEJB extends SuperObjectEJB {

    /*
     * Locks: LOCKSTATE 1 (hard lock) or 4 (lock for the session in LOCKEDFORSESSION), see LockUtils.
     */

    /**
     * Checks the lock of the stored object and records the locking session with a session lock.
     */
    public SuperObjectClientBean update(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        // Only global object beans that come with a definition are lock-checked. checkLock
        // receives the object reloaded by id, so it sees the stored state rather than the possibly
        // stale bean the caller passed in.
        if (bean instanceof GlobalObjectClientBean && def != null) {
            new LockUtils().checkLock(sessionController, (GlobalObjectClientBean) load(sessionController, bean.getId()), def);
            // LOCKEDFORSESSION is rewritten only when the definition itself sets a lock state; a
            // definition that leaves LOCKSTATE alone leaves the session owner alone too.
            AttributeValue lockState = def.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
            if (lockState != null) {
                // Defaults to 0, so any lock state other than LOCKEDFORSESSION clears the session
                // owner. Example: setting the hard lock 1 stores 0, while setting the session lock
                // 4 with session id 42 stores 42.
                long session = 0;
                // A session lock requested on a controller without a session id still stores 0,
                // because the id is read only when it is non-null.
                if (lockState.getLong() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION && sessionController.getSessionId() != null) {
                    session = sessionController.getSessionId().longValue();
                }
                def.setAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(session));
            }
        }
        // The lock handling above only adjusts the definition; the actual write is done by
        // SuperObjectEJB.update with that adjusted definition.
        return super.update(sessionController, bean, def);
    }

    /*
     * Parents and paths (an object's parents are the folders that hold it through a folder
     * relation; relations of the recycle bin, FolderDeleteRelations, do not count)
     */

    /**
     * The folders holding the object; null if there are none.
     */
    public FolderObjectClientBean[] getParents(SessionController sessionController, GlobalObjectClientBean objectBean) throws Exception {
        // getParentIds returns the left objects of folder relations that are not in the recycle
        // bin, ordered by SORTSEQUENCE and then ID, and that order carries over to the array.
        Vector ids = getParentIds(sessionController, objectBean.getId());
        Vector parents = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            // Each id is resolved separately; anything that does not come back as a folder bean,
            // including a null lookup, is dropped, so the array can be shorter than the id list.
            GlobalObjectClientBean parent = sessionController.getGlobalObjectById((Long) ids.elementAt(i));
            if (parent instanceof FolderObjectClientBean) {
                parents.addElement(parent);
            }
        }
        // An empty result is returned as null rather than as an empty array, so callers such as
        // getParent must test for null before indexing.
        return parents.size() == 0 ? null : (FolderObjectClientBean[]) parents.toArray(new FolderObjectClientBean[parents.size()]);
    }

    /**
     * The first parent not in the recycle bin whose name (or class id) is the given value; any
     * such parent for null; null if there is none.
     */
    public FolderObjectClientBean getParent(SessionController sessionController, GlobalObjectClientBean objectBean, String name) throws Exception {
        // Works on the already filtered folder parents, so non-folder left objects never reach the
        // name test.
        FolderObjectClientBean[] parents = getParents(sessionController, objectBean);
        for (int i = 0; parents != null && i < parents.length; i++) {
            // A parent with a non-zero DELETOR is in the recycle bin and is skipped. The name is
            // compared both with the folder name and with the decimal string of its class id, so
            // "123" matches a folder with class id 123 whatever its name; a null name accepts the
            // first non-recycled parent.
            if (getLong(parents[i], GlobalObjectClientBean.DELETOR_ATTRIBUTE) == 0
                    && (name == null || name.equals(parents[i].getName()) || name.equals(String.valueOf(parents[i].getClassId())))) {
                return parents[i];
            }
        }
        return null;
    }

    /**
     * The first of the sorted paths of getAllFolderPath, or null.
     */
    public String getAnyFolderPath(SessionController sessionController, GlobalObjectClientBean objectBean, Long rootFolderId) throws Exception {
        // getAllFolderPath returns null rather than an empty array, so paths[0] is only read when
        // at least one path exists. After sorting, "/A/B" comes before "/B", so the lexically
        // smallest path is chosen.
        String[] paths = getAllFolderPath(sessionController, objectBean, rootFolderId);
        return paths == null ? null : paths[0];
    }

    /**
     * Every path of the object below the root folder ("/" + the names from the folder below the
     * root down to the object; "/" for the root folder itself), sorted; null if the object is not
     * below the root folder.
     */
    public String[] getAllFolderPath(SessionController sessionController, GlobalObjectClientBean objectBean, Long rootFolderId) throws Exception {
        // Each chain is a Vector of ids from the folder just below the root down to the object; an
        // object that is not reachable from the root folder yields no chains, and the method
        // returns null.
        Vector chains = getPathChains(sessionController, objectBean.getId(), rootFolderId);
        if (chains.size() == 0) {
            return null;
        }
        String[] paths = new String[chains.size()];
        for (int i = 0; i < paths.length; i++) {
            // Every chain is turned into a name path by looking up each object's name, so the cost
            // grows with the number of chains times their length.
            paths[i] = getPath(sessionController, (Vector) chains.elementAt(i));
        }
        // Sorting makes the result independent of the order in which the parent graph was walked;
        // two chains that produce the same name sequence give equal strings, and both stay in the
        // array.
        Arrays.sort(paths);
        return paths;
    }

    /**
     * The paths of the object below the root folder that pass the start folder: path (as
     * getAllFolderPath) to a Vector of the objects on it, from the folder below the root down to
     * the object.
     */
    public Hashtable getAllFolderPathObjects(SessionController sessionController, GlobalObjectClientBean objectBean, Long startFolderId, Long rootFolderId) throws Exception {
        // The result is keyed by the path string, so two chains whose objects carry the same names
        // overwrite each other and only the last chain examined survives.
        Hashtable result = new Hashtable();
        Vector chains = getPathChains(sessionController, objectBean.getId(), rootFolderId);
        for (int i = 0; i < chains.size(); i++) {
            Vector chain = (Vector) chains.elementAt(i);
            // A null start folder, or one equal to the root, accepts every chain; otherwise the
            // chain must contain the start folder's id. The root itself is never part of a chain,
            // which is why it needs its own test instead of the contains check.
            if (startFolderId == null || startFolderId.equals(rootFolderId) || chain.contains(startFolderId)) {
                Vector objects = new Vector();
                for (int j = 0; j < chain.size(); j++) {
                    // Objects are looked up one per id in chain order, top folder first; if a
                    // lookup returns null, that null is stored in the Vector at the same position.
                    objects.addElement(sessionController.getGlobalObjectById((Long) chain.elementAt(j)));
                }
                result.put(getPath(sessionController, chain), objects);
            }
        }
        return result;
    }

    /*
     * Relations (leftward: the object is the right object; rightward: the object is the left
     * object). A relation class includes its subclasses; arrays are null when empty.
     */

    public RelationObjectClientBean[] getLeftwardRelations(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        // Leftward means the given object is stored in RIGHTOBJECT. The class name picks a class
        // table joined to the relation rows on ID, so the result covers that relation class and
        // its subclasses, ordered by SORTSEQUENCE then ID.
        return getRelations(sessionController, globalObject.getId(), RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, classname);
    }

    /**
     * Same as getLeftwardRelations: the relation classes are matched through the class hierarchy.
     */
    public RelationObjectClientBean[] getLeftwardRelationsByClassId(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        return getLeftwardRelations(sessionController, globalObject, classname);
    }

    /**
     * Rightward means the given object is stored in LEFTOBJECT; delete, deleteToRecycling and
     * undelete use this to find the relations from an object to its items and allocated objects.
     */
    public RelationObjectClientBean[] getRightwardRelations(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        return getRelations(sessionController, globalObject.getId(), RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, classname);
    }

    /**
     * Same as getRightwardRelations: the relation classes are matched through the class hierarchy.
     */
    public RelationObjectClientBean[] getRightwardRelationsByClassId(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        return getRightwardRelations(sessionController, globalObject, classname);
    }

    /**
     * The left objects of the leftward relations.
     */
    public GlobalObjectClientBean[] getLeftwardRelationObjects(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        // Reads the LEFTOBJECT column of the relations whose RIGHTOBJECT is this object and
        // resolves those ids directly, without loading the relation beans; ids that do not resolve
        // are skipped.
        return getRelationObjects(sessionController, globalObject.getId(), RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, classname);
    }

    /**
     * The right objects of the rightward relations.
     */
    public GlobalObjectClientBean[] getRightwardRelationObjects(SessionController sessionController, GlobalObjectClientBean globalObject, String classname) throws Exception {
        // Mirror of getLeftwardRelationObjects: reads RIGHTOBJECT for the relations whose
        // LEFTOBJECT is this object, in SORTSEQUENCE then ID order.
        return getRelationObjects(sessionController, globalObject.getId(), RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, classname);
    }

    /**
     * Relations of the class whose attribute attributeNameThis holds thisObject and whose
     * attribute attributeNameObject holds valueObject.
     */
    public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName, String attributeNameThis, Object thisObject, String attributeNameObject, Object valueObject) throws Exception {
        Vector tables = new Vector();
        // The base relation table is put first so it receives alias t0, which the select list, the
        // ordering and every ID join of getFromWhere refer to.
        tables.addElement(RelationObjectClientBean.CLASS_NAME);
        // Registering the relation class table joins it to t0 on ID, which restricts the rows to
        // that relation class and its subclasses.
        getAlias(tables, getClassObject(sessionController, relationName).getName());
        // getColumn may return a superclass table such as the base relation table; getAlias then
        // reuses its existing alias instead of joining it twice.
        String[] thisColumn = getColumn(sessionController, relationName, attributeNameThis);
        String[] objectColumn = getColumn(sessionController, relationName, attributeNameObject);
        // Example: if attributeNameThis is stored in the base relation table this gives t0 and its
        // column; if it belongs to the relation class itself, the alias is t1 and the class's own
        // column name.
        String thisReference = getAlias(tables, thisColumn[0]) + "." + thisColumn[1];
        String objectReference = getAlias(tables, objectColumn[0]) + "." + objectColumn[1];
        // Must come after every getAlias call, because the from and where parts list exactly the
        // tables registered so far.
        String[] fromWhere = getFromWhere(tables);
        // The bind order matches the two placeholders: thisObject first, valueObject second;
        // getParameters turns beans passed here into their ids.
        Vector binds = new Vector();
        binds.addElement(thisObject);
        binds.addElement(valueObject);
        // selectIds removes duplicate ids and loadRelations drops ids that do not load as
        // relations; no match gives null.
        return loadRelations(sessionController, selectIds(sessionController, "select t0.ID" + fromWhere[0] + fromWhere[1] + " and " + thisReference + " = ? and "
                + objectReference + " = ? order by t0.SORTSEQUENCE, t0.ID", binds));
    }

    /**
     * Relations of the class whose attribute attributeNameThis holds thisObject and whose other
     * object (the right one if attributeNameThis is LEFTOBJECT, else the left one) is of the class
     * classNameObject and holds valueObject in its attribute attributeNameObject.
     */
    public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName, String attributeNameThis, Object thisObject, String classNameObject, String attributeNameObject, Object valueObject) throws Exception {
        Vector tables = new Vector();
        // Same alias scheme as the other getRelations: the base relation table is t0 and the
        // relation class table t1.
        tables.addElement(RelationObjectClientBean.CLASS_NAME);
        getAlias(tables, getClassObject(sessionController, relationName).getName());
        String[] thisColumn = getColumn(sessionController, relationName, attributeNameThis);
        String thisReference = getAlias(tables, thisColumn[0]) + "." + thisColumn[1];
        // The other end is derived from attributeNameThis, ignoring case: LEFTOBJECT gives
        // RIGHTOBJECT, and any other name, including a custom attribute, gives LEFTOBJECT.
        String otherColumn = RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE.equalsIgnoreCase(attributeNameThis) ? RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE : RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE;
        // Joined as alias o on the other end's id, this class table restricts the other object to
        // classNameObject or one of its subclasses.
        String classTable = getClassObject(sessionController, classNameObject).getName();
        // The value attribute may be stored in a superclass table; that table is joined as alias p
        // on the same id, so when it is the class table itself the same table appears twice, once
        // as o and once as p.
        String[] objectColumn = getColumn(sessionController, classNameObject, attributeNameObject);
        // Built before o and p are appended to the from part, so those two stay outside the
        // t-alias list and are joined explicitly in the where part.
        String[] fromWhere = getFromWhere(tables);
        Vector binds = new Vector();
        binds.addElement(thisObject);
        binds.addElement(valueObject);
        // Only ids are selected here; the relations are then loaded one by one by loadRelations in
        // SORTSEQUENCE then ID order.
        return loadRelations(sessionController, selectIds(sessionController, "select t0.ID" + fromWhere[0] + ", " + classTable + " o, " + objectColumn[0] + " p" + fromWhere[1]
                + " and o.ID = t0." + otherColumn + " and p.ID = o.ID and " + thisReference + " = ? and p." + objectColumn[1] + " = ? order by t0.SORTSEQUENCE, t0.ID", binds));
    }

    /**
     * Creates a relation of the definition's class from globalObject1 (left) to globalObject2
     * (right). The right object of an allocation relation gets the main object of the left one
     * unless the definition has the system option doNotLeaveMainObject.
     */
    public RelationObjectClientBean addRelationship(SessionController sessionController, GlobalObjectClientBean globalObject1, GlobalObjectClientBean globalObject2, RelationObjectClientBeanDefinition relationDefinition) throws Exception {
        // The relation creation and the main-object change on globalObject2 commit or abort
        // together.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        // callers use one definition for several relations: its attributes are restored afterwards
        Hashtable attributes = (Hashtable) relationDefinition.getAttributes().elements().nextElement();
        Hashtable given = new Hashtable(attributes);
        try {
            // The left and right objects are written into the shared definition and stay there
            // only until the restore in the finally block below.
            relationDefinition.setLeftObject(globalObject1);
            relationDefinition.setRightObject(globalObject2);
            RelationObjectClientBean relation = null;
            try {
                // The restore runs in finally, so even a failed create leaves the definition with
                // its earlier attributes and the next call does not inherit these left and right
                // objects.
                relation = (RelationObjectClientBean) sessionController.createInternalObject(relationDefinition);
            } finally {
                attributes.clear();
                attributes.putAll(given);
            }
            // The system option is tested only for presence; any non-null value suppresses passing
            // the main object on.
            if (relation instanceof AllocationRelationObjectClientBean && relationDefinition.getSystemOption("doNotLeaveMainObject") == null) {
                // An object without a main object counts as its own main object. Example: left
                // object 5 with MAINOBJECT 0 gives 5, left object 5 with MAINOBJECT 9 gives 9.
                long mainObjectId = getLong(globalObject1, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE);
                if (mainObjectId == 0) {
                    mainObjectId = globalObject1.getId().longValue();
                }
                // The right object is updated only when its main object differs, so an unchanged
                // main object causes no extra write.
                if (getLong(globalObject2, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE) != mainObjectId) {
                    globalObject2.setMainObject(sessionController.getGlobalObjectById(new Long(mainObjectId)));
                }
            }
            // Clearing rth after end tells the finally block that the transaction completed, so
            // abort runs only when an exception left it open.
            rth.end();
            rth = null;
            return relation;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    public void removeRelationship(SessionController sessionController, GlobalObjectClientBean objectBean, RelationObjectClientBean[] relationBean) throws Exception {
        // A null array is accepted and does nothing. No transaction is opened here, so each
        // relation is deleted on its own and a failure midway leaves the earlier ones deleted.
        for (int i = 0; relationBean != null && i < relationBean.length; i++) {
            removeRelationship(sessionController, objectBean, relationBean[i]);
        }
    }

    public void removeRelationship(SessionController sessionController, GlobalObjectClientBean objectBean, RelationObjectClientBean relationBean) throws Exception {
        // A null relation is ignored; otherwise the relation deletes itself with a fresh
        // definition obtained from the session controller.
        if (relationBean != null) {
            relationBean.delete(relationBean.getNewDefinition(sessionController));
        }
    }

    /*
     * Delete, recycle bin
     */

    /**
     * Deletes the object with its relations. With the system option parentFolderOfDeleteObject
     * (a folder) an object that other folders hold too is only removed from that folder. Items
     * of a folder that no other folder holds are deleted with it, allocated objects as
     * AllocationRelationObjectClientBean.deleteRightObject decides.
     */
    public void delete(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition, SuperObjectEntityRemote superObjectRemote) throws Exception {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) superObjectClientBean;
        // Without a given definition a fresh one is used; the IsDeleted system option set below is
        // stored on this definition object.
        SuperObjectClientBeanDefinition def = superObjectClientBeanDefinition == null ? globalObject.getNewDefinition(sessionController) : superObjectClientBeanDefinition;
        SuperObjectCallBack options = new SuperObjectCallBack();
        // When SuperObjectCallBack reports the object as already deleted for this definition,
        // nothing is done, not even the lock or system-flag checks.
        if (options.isDeleted(def, globalObject)) {
            return;
        }
        // The lock check and the system-flag check run before the transaction starts, so a refused
        // delete changes nothing.
        new LockUtils().checkLock(sessionController, (GlobalObjectClientBean) load(sessionController, globalObject.getId()), null);
        checkMayBeDeleted(sessionController, globalObject);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            Object parentFolder = def.getSystemOption("parentFolderOfDeleteObject");
            // The partial removal needs both a folder in parentFolderOfDeleteObject and more than
            // one holding folder. Example: an object in folders 3 and 4 deleted with option folder
            // 3 is only removed from 3; an object only in folder 3 is deleted completely even with
            // the option set.
            if (parentFolder instanceof FolderObjectClientBean && getParentIds(sessionController, globalObject.getId()).size() > 1) {
                ((FolderObjectClientBean) parentFolder).removeItem(globalObject);
            } else {
                // The IsDeleted table is created once per definition and stored in its system
                // options before the relation loop calls leaveSystemOption for the sub
                // definitions.
                Hashtable isDeleted = (Hashtable) def.getSystemOption("IsDeleted");
                if (isDeleted == null) {
                    isDeleted = new Hashtable();
                    def.setSystemOption("IsDeleted", isDeleted);
                }
                // The key is the id, a space and the class id, for example "17 4" for object 17 of
                // class 4; the value is an empty string.
                isDeleted.put("" + globalObject.getId() + " " + globalObject.getClassId(), "");
                // All rightward relations are fetched by passing the base relation class name, so
                // every relation class is handled by the branches below.
                RelationObjectClientBean[] relations = getRightwardRelations(sessionController, globalObject, RelationObjectClientBean.CLASS_NAME);
                for (int i = 0; relations != null && i < relations.length; i++) {
                    // Each relation gets two fresh definitions: subDef for the object at the other
                    // end and relDef for the relation itself; both receive the outer definition's
                    // system options.
                    GlobalObjectClientBeanDefinition subDef = new GlobalObjectClientBeanDefinition(sessionController);
                    options.leaveSystemOption(def, subDef);
                    SuperObjectClientBeanDefinition relDef = relations[i].getNewDefinition(sessionController);
                    options.leaveSystemOption(def, relDef);
                    // An allocation relation decides about its right object itself through
                    // deleteRightObject.
                    if (relations[i] instanceof AllocationRelationObjectClientBean) {
                        ((AllocationRelationObjectClientBean) relations[i]).deleteRightObject(subDef);
                    } else if (relations[i] instanceof FolderRelationObjectClientBean) {
                        // The item id is read before the relation is deleted, because afterwards
                        // the relation can no longer be queried.
                        Long itemId = new Long(getLong(relations[i], RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE));
                        relations[i].delete(relDef);
                        // The parent count is taken after the relation is gone: an item another
                        // folder still holds keeps living, an item with count 0 is deleted too.
                        // Relations in the recycle bin do not count as parents.
                        if (getParentIds(sessionController, itemId).size() == 0) {
                            GlobalObjectClientBean item = sessionController.getGlobalObjectById(itemId);
                            // An item id that no longer resolves is skipped rather than deleted.
                            if (item != null) {
                                item.delete(subDef);
                            }
                        }
                    } else {
                        // Any other rightward relation is removed without touching its right
                        // object.
                        relations[i].delete(relDef);
                    }
                }
                // Leftward relations, where this object is the right end, such as the folder
                // relations holding it, are only removed; their left objects are never deleted.
                relations = getLeftwardRelations(sessionController, globalObject, RelationObjectClientBean.CLASS_NAME);
                for (int i = 0; relations != null && i < relations.length; i++) {
                    SuperObjectClientBeanDefinition relDef = relations[i].getNewDefinition(sessionController);
                    options.leaveSystemOption(def, relDef);
                    relations[i].delete(relDef);
                }
                // The object's own rows are removed last, after every relation pointing to or from
                // it is gone.
                super.delete(sessionController, globalObject, def);
            }
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    /**
     * Moves the object to the recycle bin: DELETOR becomes the login user, the folder relations
     * holding it become FolderDeleteRelations, and the items and allocated objects that nothing
     * else holds follow it (RelationObjectClientBean.deleteToRecycle).
     */
    public void deleteToRecycling(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) superObjectClientBean;
        Long id = globalObject.getId();
        // DELETOR is read from the database, not from the bean, so a second call for an object
        // already in the recycle bin returns without any change.
        if (getDeletor(sessionController, id) != 0) {
            return;
        }
        // The lock check and the system-flag check run outside the transaction, so a refusal
        // leaves the object untouched.
        new LockUtils().checkLock(sessionController, (GlobalObjectClientBean) load(sessionController, id), null);
        checkMayBeDeleted(sessionController, globalObject);
        SuperObjectClientBeanDefinition def = superObjectClientBeanDefinition == null ? globalObject.getNewDefinition(sessionController) : superObjectClientBeanDefinition;
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            CallBackUtils cbu = new CallBackUtils();
            // The class's callback runs before any change and after all of them, inside the same
            // transaction, so an exception from either hook aborts the whole move.
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, globalObject.getClassId());
            callBack.executeBeforeDeleteToRecycling(sessionController, def, globalObject);
            // The login user id is stored as DELETOR with a direct SQL update through setDeletor,
            // not through the bean update path.
            setDeletor(sessionController, id, sessionController.getLoginUserId());
            // Converts the relations in which this object is the right end, that is the folders
            // holding it; the object's own relations to its items are handled in the loop below.
            moveFolderRelations(sessionController, id, true);
            RelationObjectClientBean[] relations = getRightwardRelations(sessionController, globalObject, RelationObjectClientBean.CLASS_NAME);
            for (int i = 0; relations != null && i < relations.length; i++) {
                // Only folder and allocation relations pass the recycle-bin state on; a definition
                // that is not a GlobalObjectClientBeanDefinition is passed as null.
                if (relations[i] instanceof FolderRelationObjectClientBean || relations[i] instanceof AllocationRelationObjectClientBean) {
                    relations[i].deleteToRecycle(def instanceof GlobalObjectClientBeanDefinition ? (GlobalObjectClientBeanDefinition) def : null);
                }
            }
            callBack.executeAfterDeleteToRecycling(sessionController, def, globalObject);
            // finishCallBack is called before rth.end(), so it still runs inside the transaction
            // and a failure there aborts the move.
            cbu.finishCallBack(sessionController);
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    /**
     * Takes the object out of the recycle bin: DELETOR 0, its FolderDeleteRelations become
     * folder relations again, and the items and allocated objects in the recycle bin follow it.
     */
    public void undelete(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) superObjectClientBean;
        Long id = globalObject.getId();
        // An object whose stored DELETOR is 0 is not in the recycle bin and is left alone; this
        // path performs no lock or system-flag check.
        if (getDeletor(sessionController, id) == 0) {
            return;
        }
        SuperObjectClientBeanDefinition def = superObjectClientBeanDefinition == null ? globalObject.getNewDefinition(sessionController) : superObjectClientBeanDefinition;
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            CallBackUtils cbu = new CallBackUtils();
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, globalObject.getClassId());
            callBack.executeBeforeUndelete(sessionController, def, globalObject);
            // 0 is written instead of null, the value getDeletor and getParent treat as not
            // deleted.
            setDeletor(sessionController, id, new Long(0));
            // Each restored relation gets the class the holding folder's create definition names
            // now, which is not necessarily the class it had before recycling.
            moveFolderRelations(sessionController, id, false);
            RelationObjectClientBean[] relations = getRightwardRelations(sessionController, globalObject, RelationObjectClientBean.CLASS_NAME);
            for (int i = 0; relations != null && i < relations.length; i++) {
                if (relations[i] instanceof FolderRelationObjectClientBean || relations[i] instanceof AllocationRelationObjectClientBean) {
                    // The relations to items and allocated objects pass the undelete on, with the
                    // same definition handling as in deleteToRecycling.
                    relations[i].undelete(def instanceof GlobalObjectClientBeanDefinition ? (GlobalObjectClientBeanDefinition) def : null);
                }
            }
            callBack.executeAfterUndelete(sessionController, def, globalObject);
            cbu.finishCallBack(sessionController);
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    /**
     * The number of objects of the class whose main object is the given one.
     */
    public int getMainObjectCount(SessionController sessionController, String classID, Long domain_id) throws Exception {
        // An unknown or null class name is reported through ExceptionUtils.handleException before
        // any query runs.
        String table = getClassObject(sessionController, classID).getName();
        Vector binds = new Vector();
        binds.addElement(domain_id);
        // The class table is joined on ID, so only objects of that class or its subclasses count;
        // domain_id is compared with MAINOBJECT.
        String sql = "select g.ID from " + GlobalObjectClientBean.CLASS_NAME + " g, " + table + " c where c.ID = g.ID and g." + GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE + " = ?";
        // The ids are fetched only to be counted, so the result is the number of distinct matching
        // objects.
        return selectIds(sessionController, sql, binds).size();
    }

    /*
     * Helpers for the subclasses
     */

    /**
     * The value of a number (or object reference) attribute; 0 if unset.
     */
    protected long getLong(SuperObjectClientBean bean, String attributeName) throws Exception {
        // A missing attribute and a stored 0 give the same result, so for example an unset DELETOR
        // and a DELETOR of 0 both read as not recycled.
        AttributeValue av = bean.getAttribute(attributeName);
        return av == null ? 0 : av.getLong();
    }

    /**
     * Throws unless the object may be deleted (system flags NOTDELETE, ADMINDELETEONLY).
     */
    protected void checkMayBeDeleted(SessionController sessionController, GlobalObjectClientBean globalObject) throws Exception {
        // Example: flags with the NOTDELETE bit are always refused; with only ADMINDELETEONLY an
        // admin-enabled session passes and any other is refused; with neither bit the check
        // passes.
        long flags = getLong(globalObject, GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
        if ((flags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) != 0
                || ((flags & GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY) != 0 && !sessionController.isAdminEnabled())) {
            ExceptionUtils.handleException("Object " + globalObject.getId() + " may not be deleted", "valdator.roi.remote.exception.SystemFlagsNotDelete");
        }
    }

    protected ClassObjectClientBean getClassObject(SessionController sessionController, String className) throws Exception {
        // A null name is treated like an unknown one without asking the session controller.
        ClassObjectClientBean classObject = className == null ? null : sessionController.getClassObject(className);
        if (classObject == null) {
            ExceptionUtils.handleException("Unknown class " + className, "valdator.roi.remote.exception.ObjectNotFound");
        }
        return classObject;
    }

    /**
     * Table and column of an attribute of the class (or of a superclass): { table, column }.
     */
    protected String[] getColumn(SessionController sessionController, String className, String attributeName) throws Exception {
        ClassObjectClientBean classObject = getClassObject(sessionController, className);
        // The hierarchy is loaded first because both the CLASSID case and the attribute search
        // depend on it.
        Vector hierarchy = classObject.getClassHierarchy(sessionController);
        // ID is present in the table of every class, so the class's own table is returned for it,
        // matched ignoring case.
        if (SuperObjectClientBean.ID_ATTRIBUTE.equalsIgnoreCase(attributeName)) {
            return new String[] { classObject.getName(), SuperObjectClientBean.ID_ATTRIBUTE };
        }
        // CLASSID is taken from the last class of the hierarchy, the same table
        // moveFolderRelations updates when it changes a relation's class.
        if (SuperObjectClientBean.CLASSID_ATTRIBUTE.equalsIgnoreCase(attributeName)) {
            return new String[] { ((ClassObjectClientBean) hierarchy.lastElement()).getName(), SuperObjectClientBean.CLASSID_ATTRIBUTE };
        }
        // Classes are searched in hierarchy order and attribute names match ignoring case; the
        // first class that defines the name wins, and its stored database object name is returned
        // as the column, which may differ from the attribute name.
        for (int i = 0; i < hierarchy.size(); i++) {
            ClassObjectClientBean cocb = (ClassObjectClientBean) hierarchy.elementAt(i);
            Hashtable attributes = sessionController.getAllAttributesFromClassId(cocb.getId());
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (name.equalsIgnoreCase(attributeName)) {
                    return new String[] { cocb.getName(), ((AttributeObjectClientBean) attributes.get(name)).getDataBaseObjectName() };
                }
            }
        }
        // Reached only when no class of the hierarchy defines the attribute.
        ExceptionUtils.handleException("Unknown attribute " + attributeName + " of class " + className, "valdator.roi.remote.exception.ObjectNotFound");
        return null;
    }

    /**
     * The alias ("t" + position) of the table in the list; the table is added if missing.
     */
    protected String getAlias(Vector tables, String table) {
        // Tables are only ever appended, so aliases stay stable: registering A, B and then A again
        // gives t0, t1 and t0.
        if (!tables.contains(table)) {
            tables.addElement(table);
        }
        return "t" + tables.indexOf(table);
    }

    /**
     * { " from T0 t0, T1 t1 ...", " where t1.ID = t0.ID ..." } for the tables joined on ID.
     */
    protected String[] getFromWhere(Vector tables) {
        // The where part starts with "1 = 1" so the joins and the callers' own conditions can
        // always be appended with " and ", even for a single table.
        StringBuffer from = new StringBuffer(" from ");
        StringBuffer where = new StringBuffer(" where 1 = 1");
        // Example: tables [A, B] give " from A t0, B t1" and " where 1 = 1 and t1.ID = t0.ID".
        for (int i = 0; i < tables.size(); i++) {
            if (i > 0) {
                from.append(", ");
                where.append(" and t").append(i).append(".ID = t0.ID");
            }
            from.append(tables.elementAt(i)).append(" t").append(i);
        }
        return new String[] { from.toString(), where.toString() };
    }

    /**
     * The numbers in the first column of the rows the query returns, without duplicates, as Longs.
     */
    protected Vector selectIds(SessionController sessionController, String sql, Vector binds) throws Exception {
        // One connection is opened per call and closed in finally, even when the query fails.
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            long[] ids = queryIds(cu.getConnection(), sql, getParameters(binds));
            Vector result = new Vector();
            // Duplicates are removed keeping the first occurrence, so the SQL ordering survives;
            // the containment test is linear, so n rows cost up to n² comparisons.
            for (int i = 0; i < ids.length; i++) {
                Long id = new Long(ids[i]);
                if (!result.contains(id)) {
                    result.addElement(id);
                }
            }
            return result;
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Returns the row count of the update; bind values are converted exactly as for selectIds.
     */
    protected int executeUpdate(SessionController sessionController, String sql, Vector binds) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            return execute(cu.getConnection(), sql, getParameters(binds));
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * The values as stored: objects as their id, dates as milliseconds, booleans as 1/0.
     */
    private Object[] getParameters(Vector binds) throws Exception {
        // The array has one parameter per bind value, in the order of the Vector, matching the
        // placeholders left to right.
        Object[] parameters = new Object[binds.size()];
        for (int i = 0; i < parameters.length; i++) {
            Object value = binds.elementAt(i);
            // An AttributeValue is unwrapped first so that a wrapped bean, date or boolean gets
            // converted by the checks below as well.
            if (value instanceof AttributeValue) {
                value = ((AttributeValue) value).getAttributeValue();
            }
            // Example: a Date 1000 ms after the epoch is bound as Long 1000 and Boolean.TRUE as
            // Integer 1; Longs, Strings and other values pass unchanged.
            if (value instanceof SuperObjectClientBean) {
                value = ((SuperObjectClientBean) value).getId();
            } else if (value instanceof Date) {
                value = new Long(((Date) value).getTime());
            } else if (value instanceof Boolean) {
                value = new Integer(((Boolean) value).booleanValue() ? 1 : 0);
            }
            parameters[i] = value;
        }
        return parameters;
    }

    /**
     * Ids of the folders holding the object (folder relations, not those of the recycle bin).
     */
    protected Vector getParentIds(SessionController sessionController, Long id) throws Exception {
        // The holding folders are the left objects of the relations where this id is the right
        // object.
        Vector binds = new Vector();
        binds.addElement(id);
        // selectIds drops duplicate folder ids, so a folder holding the object twice counts once,
        // which matters for the size checks in delete and for the path walk.
        return selectIds(sessionController, "select r.LEFTOBJECT from " + RelationObjectClientBean.CLASS_NAME + " r, " + FolderRelationObjectClientBean.CLASS_NAME
                + " f where f.ID = r.ID and r.RIGHTOBJECT = ? and " + getNotRecycledClause() + " order by r.SORTSEQUENCE, r.ID", binds);
    }

    /**
     * The condition that the relation r is no FolderDeleteRelation.
     */
    protected String getNotRecycledClause() {
        // The subquery refers to the alias r, so every query using it must name its relation table
        // r, as all callers here do.
        return "not exists (select d.ID from " + FolderDeleteRelationObjectClientBean.CLASS_NAME + " d where d.ID = r.ID)";
    }

    /**
     * DELETOR of the object as stored (0: not in the recycle bin).
     */
    protected long getDeletor(SessionController sessionController, Long id) throws Exception {
        // Table and column come from class metadata rather than fixed names.
        String[] column = getColumn(sessionController, GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DELETOR_ATTRIBUTE);
        Vector binds = new Vector();
        binds.addElement(id);
        Vector deletor = selectIds(sessionController, "select " + column[1] + " from " + column[0] + " where ID = ?", binds);
        // NULL in the column reads as 0 through queryIds, and an object without a row also gives
        // 0, the same as not recycled.
        return deletor.size() == 0 ? 0 : ((Long) deletor.firstElement()).longValue();
    }

    private void setDeletor(SessionController sessionController, Long id, Long deletor) throws Exception {
        // Uses the same table and column resolution as getDeletor so both read and write the same
        // place.
        String[] column = getColumn(sessionController, GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DELETOR_ATTRIBUTE);
        Vector binds = new Vector();
        binds.addElement(deletor);
        binds.addElement(id);
        // The update counter is incremented after this raw SQL write, which does not go through
        // the bean update path.
        executeUpdate(sessionController, "update " + column[0] + " set " + column[1] + " = ? where ID = ?", binds);
        ObjectUpdateHandler.incrementUpdateCounterStatic(id);
    }

    /**
     * Turns the folder relations holding the object into FolderDeleteRelations (toRecycling) or
     * back into relations of the class the folder creates; the relations keep their ids.
     */
    private void moveFolderRelations(SessionController sessionController, Long id, boolean toRecycling) throws Exception {
        // The class id of a relation is stored in the root table of the FolderDeleteRelation
        // hierarchy, taken as its last element; that is the table whose CLASSID is rewritten
        // below.
        ClassObjectClientBean deleteClass = getClassObject(sessionController, FolderDeleteRelationObjectClientBean.CLASS_NAME);
        String rootTable = ((ClassObjectClientBean) deleteClass.getClassHierarchy(sessionController).lastElement()).getName();
        Vector binds = new Vector();
        binds.addElement(id);
        Vector relationIds = null;
        // On the way into the recycle bin only active folder relations holding the object are
        // picked; on the way back every FolderDeleteRelation holding it.
        if (toRecycling) {
            relationIds = selectIds(sessionController, "select r.ID from " + RelationObjectClientBean.CLASS_NAME + " r, " + FolderRelationObjectClientBean.CLASS_NAME
                    + " f where f.ID = r.ID and r.RIGHTOBJECT = ? and " + getNotRecycledClause(), binds);
        } else {
            relationIds = selectIds(sessionController, "select r.ID from " + RelationObjectClientBean.CLASS_NAME + " r, " + FolderDeleteRelationObjectClientBean.CLASS_NAME
                    + " d where d.ID = r.ID and r.RIGHTOBJECT = ?", binds);
        }
        for (int i = 0; i < relationIds.size(); i++) {
            Vector relationBinds = new Vector();
            relationBinds.addElement(relationIds.elementAt(i));
            // When recycling, the target class is the FolderDeleteRelation class itself.
            Long classId = deleteClass.getId();
            if (toRecycling) {
                // A row in the FolderDeleteRelation table is what getNotRecycledClause tests, so
                // this insert alone hides the relation from getParentIds.
                executeUpdate(sessionController, "insert into " + FolderDeleteRelationObjectClientBean.CLASS_NAME + " (ID) values (?)", relationBinds);
            } else {
                // Restoring removes that row first, then looks up the relation's left object to
                // choose the class.
                executeUpdate(sessionController, "delete from " + FolderDeleteRelationObjectClientBean.CLASS_NAME + " where ID = ?", relationBinds);
                Vector folderIds = selectIds(sessionController, "select LEFTOBJECT from " + RelationObjectClientBean.CLASS_NAME + " where ID = ?", relationBinds);
                GlobalObjectClientBean folder = sessionController.getGlobalObjectById((Long) folderIds.firstElement());
                // The class comes from the holding folder's create definition; if the left object
                // is not a folder bean, the plain folder relation class is used.
                if (folder instanceof FolderObjectClientBean) {
                    classId = ((FolderObjectClientBean) folder).getFolderRelationObjectCreateDefinition(sessionController).getClassId();
                } else {
                    classId = getClassObject(sessionController, FolderRelationObjectClientBean.CLASS_NAME).getId();
                }
            }
            Vector classBinds = new Vector();
            classBinds.addElement(classId);
            classBinds.addElement(relationIds.elementAt(i));
            // The relation keeps its id and its other rows; only CLASSID changes, so the same id
            // is stored with the other relation class afterwards.
            executeUpdate(sessionController, "update " + rootTable + " set CLASSID = ? where ID = ?", classBinds);
            // The counter is incremented for each relation changed, since the write bypasses the
            // bean update path.
            ObjectUpdateHandler.incrementUpdateCounterStatic((Long) relationIds.elementAt(i));
        }
    }

    /**
     * The paths from the root folder (exclusive) to the object (inclusive) as Vectors of ids.
     */
    protected Vector getPathChains(SessionController sessionController, Long id, Long rootFolderId) throws Exception {
        Vector chains = new Vector();
        // Starts with an empty list below the object; each recursion step puts the current id in
        // front of what lies below it.
        collectPathChains(sessionController, id, rootFolderId, new Vector(), chains);
        return chains;
    }

    private void collectPathChains(SessionController sessionController, Long id, Long rootFolderId, Vector below, Vector chains) throws Exception {
        // Reaching the root completes a chain without adding the root id. If the object is the
        // root itself, the single chain is empty, which getPath turns into "/".
        if (id.equals(rootFolderId)) {
            chains.addElement(below);
            return;
        }
        // A new Vector is built per step, so sibling branches never share or modify each other's
        // lists.
        Vector chain = new Vector();
        chain.addElement(id);
        chain.addAll(below);
        Vector parentIds = getParentIds(sessionController, id);
        for (int i = 0; i < parentIds.size(); i++) {
            // A parent already in the chain is skipped, so a cycle in the folder graph ends
            // instead of recursing forever; a branch that never reaches the root adds no chain.
            // Example: object 7 in folders 3 and 4, both directly in root 1, gives the chains [3,
            // 7] and [4, 7].
            if (!chain.contains(parentIds.elementAt(i))) {
                collectPathChains(sessionController, (Long) parentIds.elementAt(i), rootFolderId, chain, chains);
            }
        }
    }

    private String getPath(SessionController sessionController, Vector chain) throws Exception {
        // An empty chain, produced only when the object is the root folder itself, becomes "/".
        if (chain.size() == 0) {
            return "/";
        }
        StringBuffer path = new StringBuffer();
        // Names are joined from the top down: chain [3, 7] with names A and B gives "/A/B".
        for (int i = 0; i < chain.size(); i++) {
            path.append("/").append(sessionController.getGlobalObjectById((Long) chain.elementAt(i)).getName());
        }
        return path.toString();
    }

    /**
     * Ids of the relations of the class (or a subclass) whose column holds the object.
     */
    protected Vector getRelationIds(SessionController sessionController, Long id, String column, String className) throws Exception {
        // The class table is joined on ID, so only relations with a row in that class's table
        // match; results are ordered by SORTSEQUENCE, then ID.
        String table = getClassObject(sessionController, className).getName();
        Vector binds = new Vector();
        binds.addElement(id);
        return selectIds(sessionController, "select r.ID from " + RelationObjectClientBean.CLASS_NAME + " r, " + table + " c where c.ID = r.ID and r." + column
                + " = ? order by r.SORTSEQUENCE, r.ID", binds);
    }

    private RelationObjectClientBean[] getRelations(SessionController sessionController, Long id, String column, String className) throws Exception {
        return loadRelations(sessionController, getRelationIds(sessionController, id, column, className));
    }

    protected RelationObjectClientBean[] loadRelations(SessionController sessionController, Vector ids) throws Exception {
        Vector relations = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            // Each id is loaded through the session controller; anything that does not come back
            // as a relation is dropped.
            SuperObjectClientBean relation = sessionController.getInternalObjectById((Long) ids.elementAt(i));
            if (relation instanceof RelationObjectClientBean) {
                relations.addElement(relation);
            }
        }
        // No relation gives null, the same convention as the other array results here.
        return relations.size() == 0 ? null : (RelationObjectClientBean[]) relations.toArray(new RelationObjectClientBean[relations.size()]);
    }

    private GlobalObjectClientBean[] getRelationObjects(SessionController sessionController, Long id, String column, String otherColumn, String className) throws Exception {
        String table = getClassObject(sessionController, className).getName();
        Vector binds = new Vector();
        binds.addElement(id);
        // Selects the other end's column directly, so the related objects are loaded without
        // loading the relations themselves.
        Vector ids = selectIds(sessionController, "select r." + otherColumn + " from " + RelationObjectClientBean.CLASS_NAME + " r, " + table + " c where c.ID = r.ID and r." + column
                + " = ? order by r.SORTSEQUENCE, r.ID", binds);
        Vector objects = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            GlobalObjectClientBean object = sessionController.getGlobalObjectById((Long) ids.elementAt(i));
            // Ids whose object no longer resolves are skipped, so the array can be shorter than
            // the number of relations.
            if (object != null) {
                objects.addElement(object);
            }
        }
        return objects.size() == 0 ? null : (GlobalObjectClientBean[]) objects.toArray(new GlobalObjectClientBean[objects.size()]);
    }

    /*
     * ACLs. The object's own ACL is its attribute "" (column ACLID); ACLOBJECTTABLE holds the own
     * ACL and the scope ACLs of each object, ACLUSERTABLE the rights per ACL and user (USERID 0 =
     * owner, 999 = everybody), ACLUSERREVOKE the users excluded from "everybody".
     */

    /**
     * Every right; what admin-enabled users get and what a grant of full rights stores.
     */
    public static final long ALL_RIGHTS = -1L;

    /**
     * Gives the object the ACL and passes it on to its sub objects (notes, attachments, ...).
     */
    public void leaveAcl(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition, AccessControlListObjectClientBean accessControlListObjectClientBean) throws RemoteException, Exception {
        SuperObjectCallBack callBack = new CallBackUtils().getCallBackFromClassId(sessionController, superObjectClientBean.getClassId());
        // The before-hook receives the caller's definition, while the update below uses a fresh
        // one.
        callBack.executeBeforeLeaveAcl(sessionController, superObjectClientBean, superObjectClientBeanDefinition, accessControlListObjectClientBean);
        SuperObjectClientBeanDefinition def = superObjectClientBean.getNewDefinition(sessionController);
        // The caller's system options are passed on to the fresh definition with leaveSystemOption
        // before the update.
        callBack.leaveSystemOption(superObjectClientBeanDefinition, def);
        // The ACL is set as an attribute of the fresh definition, so the callback below sees it
        // before anything is written.
        def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(accessControlListObjectClientBean));
        (callBack instanceof GlobalObjectCallBack ? (GlobalObjectCallBack) callBack : new GlobalObjectCallBack()).leaveAclToThisObject(sessionController, def, superObjectClientBean);
        // The definition is written only after the callback has seen it.
        superObjectClientBean.update(def);
    }

    /**
     * The rights the directory object has on the object: the rights of every ACL of the object
     * (own and scope ACLs) added up; the owner gets the owner rows (USERID 0), anyone else the
     * everybody rows (USERID 999, unless revoked) and the rows of its own id. Admin-enabled users
     * get every right. The caller compares the result with the rights it needs.
     */
    public long checkEffectiveAccess(SessionController sessionController, GlobalObjectClientBean objectBean, DirectoryObjectClientBean baseDirectory, long needed) throws RemoteException, Exception {
        // No directory, or one without an id, gets no rights.
        if (baseDirectory == null || baseDirectory.getId() == null) {
            return 0;
        }
        // Only a directory user with ADMINENABLED set to true gets every right at once; a null
        // value is checked before getBoolean is called.
        if (baseDirectory instanceof DirectoryUserObjectClientBean) {
            AttributeValue admin = baseDirectory.getAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE);
            if (admin != null && admin.getAttributeValue() != null && admin.getBoolean()) {
                return ALL_RIGHTS;
            }
        }
        long directoryId = baseDirectory.getId().longValue();
        long rights = 0;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Ownership comes from the OWNER column; a missing object row counts as not owner.
            long[] owner = queryIds(conn, "select OWNER from GLOBALOBJECT where ID=?", new Object[] { objectBean.getId() });
            boolean isOwner = owner.length > 0 && owner[0] == directoryId;
            // Own and scope ACL ids are combined by a union, so an ACL listed both ways is
            // evaluated once.
            long[] acls = getAllAclIDs(conn, objectBean.getId());
            // One prepared statement is reused for every ACL; only its parameters change per loop.
            PreparedStatement ps = conn.prepareStatement("select USERID, RIGHTS from ACLUSERTABLE where ACLID=? and USERID in (0, 999, ?)");
            try {
                for (int i = 0; i < acls.length; i++) {
                    // Revocation is checked per ACL, so being revoked in one ACL removes the
                    // everybody rows of that ACL only.
                    boolean revoked = queryIds(conn, "select USERID from ACLUSERREVOKE where ACLID=? and USERID=?", new Object[] { new Long(acls[i]), new Long(directoryId) }).length > 0;
                    ps.setLong(1, acls[i]);
                    ps.setLong(2, directoryId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while (rs.next()) {
                            long userId = rs.getLong(1);
                            // The owner counts only USERID 0 rows. Anyone else counts rows for its
                            // own id, and USERID 999 rows unless revoked. Rights combine by
                            // bitwise OR: 1 from an own-id row and 4 from a 999 row give 5.
                            if (isOwner ? userId == 0 : (userId == directoryId || (userId == 999 && !revoked))) {
                                rights |= rs.getLong(2);
                            }
                        }
                    } finally {
                        rs.close();
                    }
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        // Returns the combined bits; the needed argument is not consulted here.
        return rights;
    }

    /**
     * Ids of the own ACL and the scope ACLs of the object.
     */
    public long[] getAllAclIDs(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // Reuses the static variant with one connection that is closed in finally.
            return getAllAclIDs(cu.getConnection(), globalObject.getId());
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * With scopeId 0 whether the ACL is the object's own ACL, otherwise whether it is one of its
     * scope ACLs.
     */
    public boolean isScopeAclSet(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean acl, int scopeId) throws RemoteException, Exception {
        // scopeId 0 selects the own ACL; any other value selects the whole set of scope ACLs.
        long[] ids = scopeId == 0 ? getOwnAclId(sessionController, globalObject) : getScopeAclsById(sessionController, globalObject);
        for (int i = 0; i < ids.length; i++) {
            // Compared by id, so any bean carrying the same ACL id matches.
            if (ids[i] == acl.getId().longValue()) {
                return true;
            }
        }
        return false;
    }

    public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean) throws RemoteException, Exception {
        // Wraps the single ACL in an array for the array version.
        setScopeAcl(sessionController, globalObject, new AccessControlListObjectClientBean[] { aclBean }, null);
    }

    public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception {
        setScopeAcl(sessionController, globalObject, new AccessControlListObjectClientBean[] { aclBean }, beanDef);
    }

    public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans) throws RemoteException, Exception {
        setScopeAcl(sessionController, globalObject, aclBeans, null);
    }

    /**
     * Adds the ACLs (null entries skipped) to the scope ACLs of the object.
     */
    public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception {
        // A null array does nothing; addAclRow inserts only missing rows, so an ACL already linked
        // is left as it is.
        if (aclBeans == null) {
            return;
        }
        // All rows are written on one connection, closed in finally.
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            for (int i = 0; i < aclBeans.length; i++) {
                if (aclBeans[i] != null) {
                    addAclRow(conn, aclBeans[i].getId(), globalObject.getId());
                }
            }
        } finally {
            cu.closeConnection();
        }
    }

    public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean) throws RemoteException, Exception {
        // Wraps the single ACL in an array for the array version.
        deleteScopeAcl(sessionController, globalObject, new AccessControlListObjectClientBean[] { aclBean }, null);
    }

    public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean aclBean, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception {
        deleteScopeAcl(sessionController, globalObject, new AccessControlListObjectClientBean[] { aclBean }, beanDef);
    }

    public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans) throws RemoteException, Exception {
        deleteScopeAcl(sessionController, globalObject, aclBeans, null);
    }

    /**
     * Removes the ACLs (null entries skipped) from the scope ACLs of the object; its own ACL
     * stays.
     */
    public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean globalObject, AccessControlListObjectClientBean[] aclBeans, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception {
        if (aclBeans == null) {
            return;
        }
        // The own ACL id is read first so that it is never removed here, even when it appears in
        // the array.
        long[] own = getOwnAclId(sessionController, globalObject);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            for (int i = 0; i < aclBeans.length; i++) {
                // Null entries are skipped, as is an entry equal to the own ACL; every other entry
                // removes its row for this object.
                if (aclBeans[i] != null && (own.length == 0 || own[0] != aclBeans[i].getId().longValue())) {
                    execute(conn, "delete from ACLOBJECTTABLE where ACLID=? and OBJECTID=?", new Object[] { aclBeans[i].getId(), globalObject.getId() });
                }
            }
        } finally {
            cu.closeConnection();
        }
    }

    public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception {
        deleteAllScopeAcls(sessionController, globalObject, null);
    }

    public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject, SuperObjectClientBeanDefinition beanDef) throws RemoteException, Exception {
        // With no own ACL, 0 is bound as the id to keep, so every row of the object is removed
        // unless an ACL id is 0.
        long[] own = getOwnAclId(sessionController, globalObject);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            execute(conn, "delete from ACLOBJECTTABLE where OBJECTID=? and ACLID<>?", new Object[] { globalObject.getId(), new Long(own.length == 0 ? 0 : own[0]) });
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * The scope ACLs of the object, or null if it has none.
     */
    public AccessControlListObjectClientBean[] getScopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception {
        // Ids that do not load as ACL beans are skipped; none at all gives null.
        return (AccessControlListObjectClientBean[]) loadGlobalObjects(sessionController, getScopeAclsById(sessionController, globalObject), AccessControlListObjectClientBean.class);
    }

    /**
     * Ids of the ACLs of the object apart from its own ACL.
     */
    public long[] getScopeAclsById(SessionController sessionController, GlobalObjectClientBean globalObject) throws RemoteException, Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // Scope ACLs are the ACLOBJECTTABLE rows other than the one equal to
            // GLOBALOBJECT.ACLID; an object without ACLID has all its rows counted, and an object
            // without a GLOBALOBJECT row has none. Sorted by ACL id.
            return queryIds(cu.getConnection(), "select a.ACLID from ACLOBJECTTABLE a, GLOBALOBJECT g where a.OBJECTID=? and g.ID=a.OBJECTID and (g.ACLID is null or a.ACLID<>g.ACLID) order by a.ACLID", new Object[] { globalObject.getId() });
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Makes newAclId the own ACL row of the object in ACLOBJECTTABLE instead of oldAclId (either
     * may be null); called when an object is created or its ACL changes.
     */
    public static void replaceOwnAcl(SessionController sessionController, Long objectId, Long oldAclId, Long newAclId) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Example: old 5, new 8 removes row (5, object) and inserts (8, object); old 5, new 5
            // skips the delete and addAclRow finds the row, so nothing changes; new null only
            // deletes the old row.
            if (oldAclId != null && !oldAclId.equals(newAclId)) {
                execute(conn, "delete from ACLOBJECTTABLE where ACLID=? and OBJECTID=?", new Object[] { oldAclId, objectId });
            }
            if (newAclId != null) {
                addAclRow(conn, newAclId, objectId);
            }
        } finally {
            cu.closeConnection();
        }
    }

    private long[] getOwnAclId(SessionController sessionController, GlobalObjectClientBean globalObject) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // Returns zero or one id as an array, so callers test the length instead of null.
            return queryIds(cu.getConnection(), "select ACLID from GLOBALOBJECT where ID=? and ACLID is not null", new Object[] { globalObject.getId() });
        } finally {
            cu.closeConnection();
        }
    }

    private static long[] getAllAclIDs(Connection conn, Long objectId) throws Exception {
        // The union drops duplicate ids; the own ACL is found through GLOBALOBJECT even when its
        // ACLOBJECTTABLE row is missing.
        return queryIds(conn, "select ACLID from GLOBALOBJECT where ID=? and ACLID is not null union select ACLID from ACLOBJECTTABLE where OBJECTID=?", new Object[] { objectId, objectId });
    }

    private static void addAclRow(Connection conn, Long aclId, Long objectId) throws Exception {
        // Check-then-insert keeps at most one row per ACL and object pair when called through
        // these methods.
        if (queryIds(conn, "select ACLID from ACLOBJECTTABLE where ACLID=? and OBJECTID=?", new Object[] { aclId, objectId }).length == 0) {
            execute(conn, "insert into ACLOBJECTTABLE (ACLID, OBJECTID) values (?, ?)", new Object[] { aclId, objectId });
        }
    }

    /**
     * The global objects of the bean class with the ids (others skipped) as an array of that
     * class, or null if there are none.
     */
    protected static Object[] loadGlobalObjects(SessionController sessionController, long[] ids, Class beanClass) throws Exception {
        Vector beans = new Vector();
        for (int i = 0; i < ids.length; i++) {
            GlobalObjectClientBean bean = sessionController.getGlobalObjectById(new Long(ids[i]));
            // isInstance is false for null, so ids that do not resolve are skipped together with
            // beans of other classes.
            if (beanClass.isInstance(bean)) {
                beans.addElement(bean);
            }
        }
        if (beans.size() == 0) {
            return null;
        }
        // Array.newInstance creates an array of the bean class itself, so callers can cast the
        // result to, for example, AccessControlListObjectClientBean[]; a plain Object[] would fail
        // that cast.
        Object[] result = (Object[]) Array.newInstance(beanClass, beans.size());
        beans.copyInto(result);
        return result;
    }

    /**
     * The first column (a number) of every row of the query.
     */
    public static long[] queryIds(Connection conn, String sql, Object[] params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            // Parameters are bound 1-based in array order with setObject, which leaves the SQL
            // type to the JDBC driver.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            Vector ids = new Vector();
            try {
                while (rs.next()) {
                    // getLong reads SQL NULL as 0, so a NULL value shows up as id 0.
                    ids.addElement(new Long(rs.getLong(1)));
                }
            } finally {
                // The result set and statement are closed in finally; the connection belongs to
                // the caller and stays open.
                rs.close();
            }
            long[] result = new long[ids.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ((Long) ids.elementAt(i)).longValue();
            }
            return result;
        } finally {
            ps.close();
        }
    }

    public static int execute(Connection conn, String sql, Object[] params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // Returns the row count of the update; the caller owns the connection and closes it.
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
