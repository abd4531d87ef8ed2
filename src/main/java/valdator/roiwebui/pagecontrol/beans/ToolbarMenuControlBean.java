package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/**
 * JavaBean für die Informationen von Toolbaridentifzierungsnamen in der
 * Kontextmenü-Konfigurationsdatei
 */
public class ToolbarMenuControlBean implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Same fields and default as ContextMenuControlBean. A change to one class does not carry over
     * to the other.
     */
    private String objectName = null;
    private String objectAreaName = null;
    private String parentAreaName = null;
    private String menuName = null;
    /**
     * Default used when the configuration names no function.
     */
    private String executeFunction = "executeMenu";

    /**
     * Getter-Mthode für das Attribut {@link #objectName}
     * 
     * @return String
     */
    public String getObjectName() {
        // Null until set.
        return this.objectName;
    }

    /**
     * Setter-Methode zum Speichern von Attribut {@link #objectName}
     * 
     * @param objectName
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Getter-Methode für das Attribut {@link #objectAreaName}
     * 
     * @return String
     */
    public String getObjectAreaName() {
        return this.objectAreaName;
    }

    /**
     * Setter-Methode zum Spiechern von Attribut {@link #objectAreaName}
     * 
     * @param objectAreaName
     */
    public void setObjectAreaName(String objectAreaName) {
        this.objectAreaName = objectAreaName;
    }

    /**
     * Getter-Methode für Attribut {@link #parentAreaName}
     * 
     * @return String
     */
    public String getParentAreaName() {
        return parentAreaName;
    }

    /**
     * Setter-Methode für Attribut {@link #parentAreaName}
     *
     * @param parentAreaName
     */
    public void setParentAreaName(String parentAreaName) {
        this.parentAreaName = parentAreaName;
    }

    /**
     * Getter-Methode für Attribut {@link #menuName}
     * 
     * @return String
     */
    public String getMenuName() {
        // Null until set; no menu is assumed.
        return menuName;
    }

    /**
     * Setter-Methode zum setzen von Attribut {@link #menuName}
     * 
     * @param menuName
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * Getter-Methode für Attribut {@link #executeFunction}
     * 
     * @return String
     */
    public String getExecuteFunction() {
        return executeFunction;
    }

    /**
     * Setter-Methode für das Attribut {@link #executeFunction}
     * 
     * @param executeFunction
     */
    public void setExecuteFunction(String executeFunction) {
        // Passing null replaces the default, and the getter then returns null rather than
        // "executeMenu".
        this.executeFunction = executeFunction;
    }

}
