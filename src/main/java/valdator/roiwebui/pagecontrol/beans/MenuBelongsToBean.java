/*
 * Records one BelongsTo target that a menu element is attached to: the kind of target, its
 * identifier and an optional sort order.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/** Target of a menu element's BelongsTo: type 0 menu, 1 sub menu, 2 group. */
public class MenuBelongsToBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds one of MenuParserHelper's BELONGSTO_ constants, with 0 as the default.
     */
    private int type = 0;
    private String identifier = null;
    /**
     * Boxed so that a missing sortOrder attribute (null) can be told apart from an explicit 0.
     */
    private Integer sortOrder = null;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
