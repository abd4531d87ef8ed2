package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/**
 * ControlBean zum Speichern von Informationen für die QuickSearch
 */
public class QuickSearchControlBean implements Serializable, Cloneable {

    private String name = null;

    private String textKey = null;

    private String parameterAccessIdentifier = null;

    private String searchOption = null;

    /**
     * An Integer rather than an int, so it stays null until set; anything sorting by it must
     * handle null.
     */
    private Integer sortOrder = null;

    /**
     * Getter-Methode für Attribut {@link #name}
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Setter-Methode für Attribut {@link #name}
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter-Methode für Attribut {@link #textKey}
     * 
     * @return String
     */
    public String getTextKey() {
        return textKey;
    }

    /**
     * Setter-Methode für Attribut {@link #textKey}
     * 
     * @param textKey
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    /**
     * Getter-Methode für Attribut {@link #parameterAccessIdentifier}
     * 
     * @return String
     */
    public String getParameterAccessIdentifier() {
        return parameterAccessIdentifier;
    }

    /**
     * Setter-Methode für Attribut {@link #parameterAccessIdentifier}
     * 
     * @param parameterAccessIdentifier
     */
    public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
        this.parameterAccessIdentifier = parameterAccessIdentifier;
    }

    /**
     * Getter-Methode zum Lesen von Attribut {@link #searchOption}
     * 
     * @return String
     */
    public String getSearchOption() {
        return searchOption;
    }

    /**
     * Setter-Methode zum ändern von Attribut {@link #searchOption}
     * 
     * @param searchOption
     */
    public void setSearchOption(String searchOption) {
        this.searchOption = searchOption;
    }

    /**
     * Getter-Methode zum Lesen von Attribut {@link #sortOrder}
     * 
     * @return Integer
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * Setter-Methode zum ändern von Attribut {@link #sortOrder}
     * 
     * @param sortOrder
     */
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() works only because this class implements Cloneable, and it already copies
        // every field into the new bean.
        QuickSearchControlBean qsCellBeanExample = (QuickSearchControlBean) super.clone();
        // These setters assign the same references that super.clone() copied. Strings and Integer
        // are immutable, so sharing them between original and clone cannot leak changes from one
        // to the other.
        qsCellBeanExample.setName(this.name);
        qsCellBeanExample.setParameterAccessIdentifier(this.parameterAccessIdentifier);
        qsCellBeanExample.setSearchOption(this.searchOption);
        qsCellBeanExample.setSortOrder(this.sortOrder);
        qsCellBeanExample.setTextKey(this.textKey);
        return qsCellBeanExample;
    }

}
