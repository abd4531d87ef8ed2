/*
 * Holds one quick action's identifier and its integer position within its set.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/** Quick action of a quick action set with its sort order. */
public class QuickActionDefBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String identifier = null;
    /**
     * A primitive int, so an unset order reads as 0 instead of being absent.
     */
    private int sortOrder = 0;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
