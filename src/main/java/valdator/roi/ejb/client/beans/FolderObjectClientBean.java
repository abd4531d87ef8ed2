/*
 * Client folder bean that sends every item query and change to the FolderObjectRemote from
 * getRemoteReference, passing along the inherited sessionController and the bean itself. Filters
 * are parallel arrays with one entry per condition, and the convenience methods all reduce to the
 * ten-argument getItems or to the remote count and existence calls. Only the no-argument getItems
 * reads sortSpecification. addItem takes its relation definition from
 * getFolderRelationObjectCreateDefinition, so a subclass that overrides that method changes the
 * relation class that links new items.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;

import java.io.Serializable;

/**
 * Folder: a global object that holds items through folder relations.
 */
public class FolderObjectClientBean extends GlobalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FOLDEROBJECT";
    public static String AREANAME_ATTRIBUTE = "AREANAME";

    /**
     * Sort order used by getItems(); null leaves the order to the server.
     */
    protected SortSpecification sortSpecification = null;

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FolderObjectClientBeanDefinition(sessionController);
    }

    public String getAreaName() throws Exception {
        return getAttribute(AREANAME_ATTRIBUTE).getString();
    }

    public void setAreaName(String areaName) throws Exception {
        setAttribute(AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(areaName));
    }

    public void setSortSpecification(SortSpecification sortSpecification) {
        this.sortSpecification = sortSpecification;
    }

    /**
     * All items, sorted by the sort specification if one is set; null if there are none.
     */
    public GlobalObjectClientBean[] getItems() throws Exception {
        // With no specification set, every filter and sort array is null, so the call carries
        // neither a condition nor an explicit order.
        if (sortSpecification == null) {
            return getItems(false, null, null, null, null, null, null, null, null, null);
        }
        // The three sort arrays are taken from the specification in the same positional order; the
        // filter stays empty and specificMime is false.
        return getItems(false, null, null, null, null, null, null, sortSpecification.getSortClassnames(),
                sortSpecification.getSortAttributes(), sortSpecification.getSortOrders());
    }

    /**
     * Items matching the filter (positional arrays of class names, attribute names, values,
     * operators as SearchLowLevel.EQUAL..., case-insensitive flags and connectors), sorted by the
     * sort arrays (class names, attribute names, SortSpecification orders); null if there are none.
     */
    public GlobalObjectClientBean[] getItems(boolean specificMime, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] notArray, int[] connectors, String[] sortClassNames, String[] sortNames, int[] sortOrders) throws Exception {
        // A ClassCastException results if getRemoteReference returns some other remote type; the
        // trailing null fills the remote method's last parameter, which no caller here ever sets.
        FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
        return remObj.getItems(sessionController, this, specificMime, classNames, attNames, values, operators, notArray, connectors, sortClassNames, sortNames, sortOrders, null);
    }

    /**
     * The items that are folders.
     */
    public GlobalObjectClientBean[] getItemsOnlyFolder() throws Exception {
        // One condition: class GlobalObjectClientBean.CLASS_NAME, attribute ISFOLDER, value
        // Boolean.TRUE, operator code 0, not negated, connector code 1. The sort arrays are null,
        // so any sortSpecification is ignored here.
        return getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.ISFOLDER_ATTRIBUTE },
                new Object[] { Boolean.TRUE }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null, null);
    }

    /**
     * Takes the same filter arrays as getItems, without the sort arrays or the mime flag, and
     * returns only the count from the remote call.
     */
    public int getItemsCount(String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] notArray, int[] connectors) throws Exception {
        FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
        return remObj.getItemsCount(sessionController, this, classNames, attNames, values, operators, notArray, connectors);
    }

    /**
     * The item with that name, or null.
     */
    public GlobalObjectClientBean getItem(String name) throws Exception {
        // Same single-condition shape as getItemsOnlyFolder, but it matches NAME against the given
        // name, unsorted.
        GlobalObjectClientBean[] items = getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE },
                new Object[] { name }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null, null);
        // If several items share the name, the first element of the returned array is the one
        // used.
        return items == null ? null : items[0];
    }

    public boolean hasItem(String name) throws Exception {
        // A null name returns false without any remote call.
        if (name == null) {
            return false;
        }
        FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
        // Uses the same NAME filter as getItem, but the remote hasItem returns only a boolean, so
        // no item beans come back.
        return remObj.hasItem(sessionController, this, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE },
                new Object[] { name }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 });
    }

    public void addItem(GlobalObjectClientBean item) throws Exception {
        FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
        // The argument order is item, then folder, the reverse of removeItem; a fresh relation
        // definition is built on every call.
        remObj.addItem(sessionController, item, this, getFolderRelationObjectCreateDefinition(sessionController));
    }

    public void removeItem(GlobalObjectClientBean item) throws Exception {
        FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
        // No relation definition is passed for removal.
        remObj.removeItem(sessionController, this, item);
    }

    /**
     * The definition of the folder relations that addItem creates; folders of other modules
     * return their own relation class.
     */
    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
        // Uses the literal FOLDERPATHRELATIONOBJECT, not
        // FolderRelationObjectClientBean.CLASS_NAME.
        return new RelationObjectClientBeanDefinition(sessionController, "FOLDERPATHRELATIONOBJECT");
    }

    /**
     * The definition an object of the given class gets when it is created in or copied to this
     * folder; null means the folder has no definition of its own and the given one is used.
     */
    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBean reference, GlobalObjectClientBeanDefinition def) throws Exception {
        // The base folder ignores all four arguments.
        return null;
    }

    /**
     * The definition of the sub-folders the facade creates in this folder (the calendar's and the
     * wiki's folder classes); null means the facade's own one.
     */
    public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade facade) throws Exception {
        // The base class returns null whatever facade is passed.
        return null;
    }
}
