/*
 * Holds one menu entry: its identifier, its kind, an optional sort order and its named parameters.
 * Being Serializable, it can be stored along with other serialized data.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/** Entry of a configured menu, sub menu or group (type from MenuParserHelper). */
public class MenuEntryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String identifier = null;
    /**
     * Holds one of MenuParserHelper's TYPE_ constants (1 to 5); the default 0 matches none of
     * them, so an unset type can be detected.
     */
    private int type = 0;
    /**
     * Null when no order is given; being boxed, this differs from an explicit 0.
     */
    private Integer sortOrder = null;
    /**
     * Null until set; ParameterParserHelper.processParameters always returns a bean, possibly an
     * empty one.
     */
    private ParameterBean parameters = null;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ParameterBean getParameters() {
        return parameters;
    }

    public void setParameters(ParameterBean parameters) {
        this.parameters = parameters;
    }
}
