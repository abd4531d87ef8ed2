package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;

/**
 * JavaBean für den Empfang der Kontextmenü-Informationen aus der
 * Kontextmenü-Konfigurationsdatei
 * 
 * 
 */
public class ContextMenuControlBean implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field but executeFunction stays null until set. The fixed serialVersionUID of 1 keeps
     * the stream ID unchanged when fields change.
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
     * @return Returns the objectName.
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @param objectName The objectName to set.
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * @return Returns the objectAreaName.
     */
    public String getObjectAreaName() {
        return objectAreaName;
    }

    /**
     * @param objectAreaName The objectAreaName to set.
     */
    public void setObjectAreaName(String objectAreaName) {
        this.objectAreaName = objectAreaName;
    }

    /**
     * @return Returns the parentAreaName.
     */
    public String getParentAreaName() {
        return parentAreaName;
    }

    /**
     * @param parentAreaName The parentAreaName to set.
     */
    public void setParentAreaName(String parentAreaName) {
        this.parentAreaName = parentAreaName;
    }

    /**
     * @return Returns the menuName.
     */
    public String getMenuName() {
        return menuName;
    }

    /**
     * @param menuName The menuName to set.
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * @return the executeFunction
     */
    public String getExecuteFunction() {
        return executeFunction;
    }

    /**
     * @param executeFunction the executeFunction to set
     */
    public void setExecuteFunction(String executeFunction) {
        // Passing null replaces the default, and the getter then returns null rather than
        // "executeMenu".
        this.executeFunction = executeFunction;
    }

}
