package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;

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
     * All items, sorted by the sort specification if one is set.
     */
    public GlobalObjectClientBean[] getItems() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Items matching the filter (positional arrays of class names, attribute names, values,
     * operators, negations and connectors), sorted by the sort arrays.
     */
    public GlobalObjectClientBean[] getItems(boolean specificMime, String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] notArray, int[] connectors, String[] sortClassNames, String[] sortNames, int[] sortOrders) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The items that are folders.
     */
    public GlobalObjectClientBean[] getItemsOnlyFolder() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public int getItemsCount(String[] classNames, String[] attNames, Object[] values, int[] operators, boolean[] notArray, int[] connectors) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The item with that name, or null.
     */
    public GlobalObjectClientBean getItem(String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public boolean hasItem(String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void addItem(GlobalObjectClientBean item) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void removeItem(GlobalObjectClientBean item) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The definition an object of the given class gets when it is created in or copied to this
     * folder; null means the folder has no definition of its own and the given one is used.
     */
    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBean reference, GlobalObjectClientBeanDefinition def) throws Exception {
        return null;
    }
}
