/*
 * Serializable holder for three parallel arrays: class names, attribute names and order codes.
 * Index i of each array together forms one sort key, as in MailFilterUtils, which passes a single
 * key sorting the mail filter class by SORTORDER with SORTORDER_ASCENDING. The constructor and
 * setters store the given arrays as they are, and nothing checks that the three lengths match.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

public class SortSpecification implements Serializable
{

    private String sortAttributes[] = null;
    private int sortOrders[] = null;
    private String sortClassnames[] = null;
    public static final int SORTORDER_DESCENDING = 0;
    public static final int SORTORDER_LOWER_DESCENDING = 1;
    public static final int SORTORDER_ASCENDING = 2;
    public static final int SORTORDER_LOWER_AESCENDING = 3;

    /**
     * Takes the class names first, unlike the field order; the arrays are kept as given without
     * length checks.
     */
    public SortSpecification(String classnames[], String sortAttributes[], int sortOrders[])
    {
        this.sortAttributes = null;
        this.sortOrders = null;
        this.sortClassnames = null;
        this.sortAttributes = sortAttributes;
        this.sortOrders = sortOrders;
        sortClassnames = classnames;
    }

    public String[] getSortAttributes()
    {
        return sortAttributes;
    }

    public void setSortAttributes(String sortAttributes[])
    {
        this.sortAttributes = sortAttributes;
    }

    public int[] getSortOrders()
    {
        return sortOrders;
    }

    public void setSortOrders(int sortOrders[])
    {
        this.sortOrders = sortOrders;
    }

    public String[] getSortClassnames()
    {
        return sortClassnames;
    }

    public void setSortClassnames(String sortClassnames[])
    {
        this.sortClassnames = sortClassnames;
    }
}
