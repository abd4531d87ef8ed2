/*
 * Manages folder contents as relation objects whose left object is the folder and whose right
 * object is the item. Lookups build SQL text and a positional bind Vector together in
 * getItemsSelect or getFolderRelationIds, run them through selectIds, and load the resulting ids
 * as beans in loadItems. addItem refuses duplicates and cycles before creating a relation.
 * removeItem checks the folder's system flags and then deletes each matching relation inside one
 * RoiTransactionHandler span, calling the folder class's callback around every delete. Filtering,
 * counting and sorting differ only in the arguments passed to getItemsSelect.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchLowLevel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the bean class for the FolderObject enterprise bean: the items of a folder are the right
 * objects of its folder relations (FolderDeleteRelations of the recycle bin excluded).
 */
public class FolderObjectEJB extends GlobalObjectEJB {

    /**
     * Uses the unfiltered, unsorted item select, so every item is loaded in relation order and
     * then removed one by one through removeItem. Each removal is checked against the folder flags
     * and runs in its own transaction. Items whose bean can no longer be loaded are skipped.
     */
    public void removeAllItems(SessionController sessionController, FolderObjectClientBean folderObjectClientBean) throws Exception {
        Vector binds = new Vector();
        removeItems(sessionController, folderObjectClientBean, loadItems(sessionController, selectIds(sessionController,
                getItemsSelect(sessionController, folderObjectClientBean.getId(), false, null, null, null, null, null, null, null, null, null, binds), binds)));
    }

    /**
     * Adds the item to the folder through a relation of the definition's class (a folder relation
     * if null); nothing happens if the folder holds the item already.
     */
    public void addItem(SessionController sessionController, GlobalObjectClientBean itemBean, GlobalObjectClientBean globalObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {
        // The duplicate check runs before the cycle check, so re-adding an existing item returns
        // quietly instead of throwing.
        if (getFolderRelationIds(sessionController, globalObjectClientBean.getId(), itemBean.getId()).size() > 0) {
            return;
        }
        checkCycle(sessionController, globalObjectClientBean, itemBean);
        // A definition of another kind fails this cast.
        RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition) superObjectClientBeanDefinition;
        if (relDef == null) {
            relDef = new RelationObjectClientBeanDefinition(sessionController, FolderRelationObjectClientBean.CLASS_NAME);
        }
        addRelationship(sessionController, globalObjectClientBean, itemBean, relDef);
    }

    /**
     * Deletes the folder relations from the folder to the item (the item itself stays); the
     * folder's callback gets executeBeforeRemoveItem and executeAfterDeleteRelation.
     */
    public void removeItem(SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean globalObjectClientBean) throws Exception {
        Vector relationIds = getFolderRelationIds(sessionController, folder.getId(), globalObjectClientBean.getId());
        if (relationIds.size() == 0) {
            return;
        }
        long flags = getLong(folder, GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
        // NOTREMOVEITEM blocks everyone, while ADMINREMOVEITEMONLY blocks only sessions without
        // admin rights. The flags are read before the transaction starts, so a refused removal
        // changes nothing.
        if ((flags & GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM) != 0
                || ((flags & GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY) != 0 && !sessionController.isAdminEnabled())) {
            ExceptionUtils.handleException("No items may be removed from folder " + folder.getId(), "valdator.roi.remote.exception.NotAllowed", 20);
        }
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            // The callback is chosen by the folder's class id. For every relation it runs before
            // and after the delete with the same definition, and finishCallBack runs once after
            // all relations.
            CallBackUtils cbu = new CallBackUtils();
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, folder.getClassId());
            RelationObjectClientBean[] relations = loadRelations(sessionController, relationIds);
            for (int i = 0; relations != null && i < relations.length; i++) {
                SuperObjectClientBeanDefinition relDef = relations[i].getNewDefinition(sessionController);
                callBack.executeBeforeRemoveItem(sessionController, relDef, folder, globalObjectClientBean);
                relations[i].delete(relDef);
                callBack.executeAfterDeleteRelation(sessionController, relDef, folder, globalObjectClientBean);
            }
            cbu.finishCallBack(sessionController);
            rth.end();
            // Clearing the handler after end() means the finally block aborts only when something
            // failed before end() was reached.
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    public void removeItems(SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean[] items) throws Exception {
        for (int i = 0; items != null && i < items.length; i++) {
            removeItem(sessionController, folder, items[i]);
        }
    }

    /**
     * The number of items matching the filter: positional arrays of class names, attribute
     * names, values, operators (SearchLowLevel.EQUAL ...), case-insensitive flags and connectors
     * (SearchLowLevel.OR joins an entry with the one before, anything else AND).
     */
    public int getItemsCount(SessionController sessionController, FolderObjectClientBean folderItem, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] connectors) throws Exception {
        Vector binds = new Vector();
        // Passing countOnly leaves out the order clause and the sort joins, so sorting cannot
        // narrow the count.
        return selectIds(sessionController, getItemsSelect(sessionController, folderItem.getId(), true, classNames, attNames, values, operators, ignoreCase, connectors, null, null, null, binds), binds).size();
    }

    /**
     * True if an item matches the filter (arrays as getItemsCount).
     */
    public boolean hasItems(SessionController sessionController, FolderObjectClientBean folderObjectClientBean, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] connectors) throws Exception {
        return getItemsCount(sessionController, folderObjectClientBean, classNames, attNames, values, operators, ignoreCase, connectors) > 0;
    }

    public boolean hasItem(SessionController sessionController, FolderObjectClientBean folderObjectClientBean, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] connectors) throws Exception {
        // Same result as hasItems.
        return hasItems(sessionController, folderObjectClientBean, classNames, attNames, values, operators, ignoreCase, connectors);
    }

    /**
     * The items matching the filter (arrays as getItemsCount), sorted by the sort arrays (class
     * names, attribute names, SortSpecification orders; then only the items of those classes),
     * else in the order they were added; null if there are none. specificMime and the last argument are not used.
     */
    public GlobalObjectClientBean[] getItems(SessionController sessionController, FolderObjectClientBean folderObjectClientBean, boolean specificMime, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] connectors, String[] sortClassNames, String[] sortNames, int[] sortOrders, String s) throws Exception {
        Vector binds = new Vector();
        return loadItems(sessionController, selectIds(sessionController, getItemsSelect(sessionController, folderObjectClientBean.getId(), false, classNames, attNames, values,
                operators, ignoreCase, connectors, sortClassNames, sortNames, sortOrders, binds), binds));
    }

    /**
     * Throws if adding the item to the folder would make the folder its own parent.
     */
    public void checkCycle(SessionController sessionController, FolderObjectClientBean folderObjectClientBean, GlobalObjectClientBean globalObjectClientBean) throws Exception {
        // The cast picks the private overload below.
        checkCycle(sessionController, (GlobalObjectClientBean) folderObjectClientBean, globalObjectClientBean);
    }

    private void checkCycle(SessionController sessionController, GlobalObjectClientBean folder, GlobalObjectClientBean item) throws Exception {
        Vector ancestors = new Vector();
        ancestors.addElement(folder.getId());
        // Walks upward breadth-first: the Vector serves as both queue and visited set, and it
        // grows while the loop reads it. Example: folder F sits in P, which sits in R. Adding R to
        // F reaches R at index 2 and throws, and adding F to itself throws at index 0.
        for (int i = 0; i < ancestors.size(); i++) {
            if (ancestors.elementAt(i).equals(item.getId())) {
                ExceptionUtils.handleException("Object " + item.getId() + " may not be added to folder " + folder.getId() + " (cycle)", "valdator.roi.remote.exception.NotAllowed", 20);
            }
            Vector parentIds = getParentIds(sessionController, (Long) ancestors.elementAt(i));
            for (int j = 0; j < parentIds.size(); j++) {
                // Ids already in the list are not added again, so an existing cycle among the
                // parents still ends the walk.
                if (!ancestors.contains(parentIds.elementAt(j))) {
                    ancestors.addElement(parentIds.elementAt(j));
                }
            }
        }
    }

    /**
     * Ids of the folder relations (not those of the recycle bin) from the folder to the item.
     */
    private Vector getFolderRelationIds(SessionController sessionController, Long folderId, Long itemId) throws Exception {
        Vector binds = new Vector();
        // Bind order matches the placeholders: the folder for LEFTOBJECT, then the item for
        // RIGHTOBJECT.
        binds.addElement(folderId);
        binds.addElement(itemId);
        return selectIds(sessionController, "select r.ID from " + RelationObjectClientBean.CLASS_NAME + " r, " + FolderRelationObjectClientBean.CLASS_NAME
                + " f where f.ID = r.ID and r.LEFTOBJECT = ? and r.RIGHTOBJECT = ? and " + getNotRecycledClause(), binds);
    }

    private GlobalObjectClientBean[] loadItems(SessionController sessionController, Vector ids) throws Exception {
        Vector items = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            GlobalObjectClientBean item = sessionController.getGlobalObjectById((Long) ids.elementAt(i));
            // Ids whose bean is not returned are dropped, so the result can be shorter than the id
            // list, or null.
            if (item != null) {
                items.addElement(item);
            }
        }
        return items.size() == 0 ? null : (GlobalObjectClientBean[]) items.toArray(new GlobalObjectClientBean[items.size()]);
    }

    /**
     * The select of the item ids (of the count when countOnly: one row per item) of the folder;
     * the values to bind are added to binds.
     */
    private String getItemsSelect(SessionController sessionController, Long folderId, boolean countOnly, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] connectors, String[] sortClassNames, String[] sortNames, int[] sortOrders, Vector binds) throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        Hashtable aliases = new Hashtable();
        // Attributes of the GlobalObject table use the main alias g directly, with no extra join.
        // Every other table gets its own alias through getItemsAlias.
        aliases.put(GlobalObjectClientBean.CLASS_NAME, "g");
        StringBuffer joins = new StringBuffer();
        StringBuffer where = new StringBuffer();
        // The folder id is the first placeholder in the query, before all filter values, so it is
        // bound before the loop appends them.
        binds.addElement(folderId);
        for (int i = 0; attNames != null && i < attNames.length; i++) {
            // Each filter entry is resolved to a table and a column. Without class names, every
            // attribute is looked up on the GlobalObject class. Joining the table restricts the
            // items to those that have a row in it.
            String[] column = getColumn(sessionController, classNames == null ? GlobalObjectClientBean.CLASS_NAME : classNames[i], attNames[i]);
            String alias = getItemsAlias(aliases, joins, column[0], " join ");
            int operator = operators == null ? SearchLowLevel.EQUAL : operators[i];
            boolean caseInsensitive = ignoreCase != null && ignoreCase[i];
            Object value = values == null ? null : values[i];
            if (operator == SearchLowLevel.IN || operator == SearchLowLevel.NOT_IN) {
                ExceptionUtils.handleException("Operator " + operator + " not supported in folder filters", "valdator.roi.remote.exception.NotImplemented");
            }
            // The connector of entry 0 is never read. Example: connectors {any, OR} give "(c1.A …
            // or g.B …)". The whole filter is bracketed below, so an OR cannot bypass the folder
            // and recycle-bin conditions.
            if (i > 0) {
                where.append(connectors != null && connectors[i] == SearchLowLevel.OR ? " or " : " and ");
            }
            where.append(alias).append(".").append(column[1]).append(dbi.getQualifierStatement(operator, caseInsensitive));
            // The null tests bind no value. Every other operator binds exactly one value, keeping
            // the binds in step with the placeholders.
            if (operator != SearchLowLevel.IS_NULL && operator != SearchLowLevel.IS_NOT_NULL) {
                if (value instanceof String && (operator == SearchLowLevel.EQUAL || operator == SearchLowLevel.NOT_EQUAL)) {
                    value = dbi.escapeWildCards((String) value, operator, caseInsensitive);
                }
                binds.addElement(value);
            }
        }
        StringBuffer order = new StringBuffer(" order by ");
        // Sorting is skipped for counts. Sort joins share aliases with the filter joins, so a
        // table used by both is joined only once.
        for (int i = 0; !countOnly && sortNames != null && i < sortNames.length; i++) {
            String sortClassName = sortClassNames == null ? GlobalObjectClientBean.CLASS_NAME : sortClassNames[i];
            String[] column = getColumn(sessionController, sortClassName, sortNames[i]);
            // items sorted by a class are the items of that class
            getItemsAlias(aliases, joins, getClassObject(sessionController, sortClassName).getName(), " join ");
            String reference = getItemsAlias(aliases, joins, column[0], " join ") + "." + column[1];
            int sortOrder = sortOrders == null ? SearchLowLevel.SORTORDER_ASCENDING : sortOrders[i];
            // The two lower-case orders wrap the column in lower(). Only DESCENDING and
            // LOWER_DESCENDING sort descending, and any other value sorts ascending.
            if (sortOrder == SearchLowLevel.SORTORDER_LOWER_DESCENDING || sortOrder == SearchLowLevel.SORTORDER_LOWER_AESCENDING) {
                reference = "lower(" + reference + ")";
            }
            order.append(reference).append(sortOrder == SearchLowLevel.SORTORDER_DESCENDING || sortOrder == SearchLowLevel.SORTORDER_LOWER_DESCENDING ? " desc, " : " asc, ");
        }
        // Each sort entry ends with ", ", which this final tie-break completes. Without sort
        // arrays the order is just the relation's SORTSEQUENCE and then its id.
        order.append("r.SORTSEQUENCE, r.ID");
        // Items are reached through the folder relation table joined on the relation id. That
        // limits the rows to folder relations of this folder.
        return "select g.ID from " + RelationObjectClientBean.CLASS_NAME + " r join " + FolderRelationObjectClientBean.CLASS_NAME + " f on f.ID = r.ID join "
                + GlobalObjectClientBean.CLASS_NAME + " g on g.ID = r.RIGHTOBJECT" + joins + " where r.LEFTOBJECT = ? and " + getNotRecycledClause()
                + (where.length() > 0 ? " and (" + where + ")" : "") + (countOnly ? "" : order.toString());
    }

    /**
     * The alias of the class table in the items select; the table is joined on the item id if
     * missing.
     */
    private String getItemsAlias(Hashtable aliases, StringBuffer joins, String table, String join) {
        String alias = (String) aliases.get(table);
        if (alias == null) {
            // Aliases are numbered by the table's size, and g already takes one slot, so the first
            // joined table is c1 and the next c2. A table that is already present keeps its alias
            // and is never joined twice.
            alias = "c" + aliases.size();
            aliases.put(table, alias);
            joins.append(join).append(table).append(" ").append(alias).append(" on ").append(alias).append(".ID = g.ID");
        }
        return alias;
    }
}
