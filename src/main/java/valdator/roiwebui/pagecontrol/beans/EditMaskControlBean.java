package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * JavaBean zur Informationenthaltung über EditMasks
 * 
 * 
 */
public class EditMaskControlBean {

    /**
     * Optische Bezeichnung der EditMask
     */
    private String name = null;

    /**
     * Bezeichnungs-Bestandteil-id
     */
    private String textKey = null;

    /**
     * JSP-Name, von definierter UI geladen vom generischen Formular
     */
    private String genericMaskJSP = null;

    /**
     * Beinhaltet die Information darüber, ob die EditMaske dynamische Tabs
     * besitzt
     */
    private boolean enableDesignedAttributesTabs = false;

    /**
     * Beinhaltet die Name, und Bezeichnungstext-id's der einzelnen Tabs
     */
    private ArrayList tabs = null;

    /**
     * Name der Haupttile
     */
    private String mainTile = null;

    /***************************************************************************
     * Skriptcode beim schliessen eines Tabs
     */
    private String closeTabProgram = null;

    /**
     * Zu welchen Masken/Seiten diese EditMask gehört
     */
    private ArrayList belongsToMasks = null;

    /**
     * Einzuhaltene Parameterbezeichnungen mit Typ und Prüftyp
     */
    private Hashtable parameters = null;

    /**
     * Next Buttons vorhanden?
     */
    private String hasNext = "false";

    /**
     * Previous Buttons vorhanden?
     */
    private String hasPrevious = "false";

    /**
     * Speicher Button vorhanden?
     */
    private String hasSave = "false";

    /**
     * Eventuell? vorhandene Übergabeparameter zwischen den Maskenübergängen
     */
    private Vector transportVariables = null;

    /**
     * Füttert die generischen Formulare mit dem definiertem Bereich am Ende der
     * Seite
     */
    private String buttonTile = null;

    /**
     * Flag, ob das Formular eine Transaction besitzt (standardmässig true)
     */
    private boolean transacted = true;

    /**
     * Getter-Methode zum Lesen des Attributes {@link #name}
     * 
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #name}
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter-Methode zum Lesen des Attributes {@link #textKey}
     * 
     * @return String
     */
    public String getTextKey() {
        return this.textKey;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #textKey}
     * 
     * @param textKey
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    /**
     * Getter-Methode zum Lesen des Attribut {@link #genericMaskJSP}
     * 
     * @return String
     */
    public String getGenericMaskJSP() {
        return genericMaskJSP;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #genericMaskJSP}
     * 
     * @param genericMaskJSP
     */
    public void setGenericMaskJSP(String genericMaskJSP) {
        this.genericMaskJSP = genericMaskJSP;
    }

    /**
     * Getter-Methode zum Lesen des Attribut {@link #enableDesignedAttributesTabs}
     * 
     * @return boolean
     */
    public boolean getEnableDesignedAttributesTabs() {
        // Defaults to false. The boolean getter uses a get prefix, so the property is
        // enableDesignedAttributesTabs.
        return enableDesignedAttributesTabs;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #enableDesignedAttributesTabs}
     * 
     * @param enableDesignedAttributesTabs
     */
    public void setEnableDesignedAttributesTabs(boolean enableDesignedAttributesTabs) {
        this.enableDesignedAttributesTabs = enableDesignedAttributesTabs;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #tabs}
     * 
     * @return ArrayList
     */
    public ArrayList getTabs() {
        // Returns the stored list itself, not a copy, so changes by the caller show up in this
        // bean. Null until set.
        return tabs;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #tabs}
     * 
     * @param tabs
     */
    public void setTabs(ArrayList tabs) {
        // Replaces any earlier list; unlike the menu beans, nothing is appended.
        this.tabs = tabs;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #mainTile}
     * 
     * @return String
     */
    public String getMainTile() {
        return this.mainTile;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #mainTile}
     * 
     * @param mainTile
     */
    public void setMainTile(String mainTile) {
        this.mainTile = mainTile;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #closeTabProgram}
     * 
     * @return String
     */
    public String getCloseTabProgram() {
        // Held as raw text and not checked here.
        return this.closeTabProgram;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #closeTabProgram}
     * 
     * @param closeTabProgram
     */
    public void setCloseTabProgram(String closeTabProgram) {
        this.closeTabProgram = closeTabProgram;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #belongsToMasks}
     * 
     * @return ArrayList
     */
    public ArrayList getBelongsToMasks() {
        return belongsToMasks;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #belongsToMasks}
     * 
     * @param belongsToMasks
     */
    public void setBelongsToMasks(ArrayList belongsToMasks) {
        // Replaces any earlier list; null is accepted.
        this.belongsToMasks = belongsToMasks;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #parameters}
     * 
     * @return Hashtable
     */
    public Hashtable getParameters() {
        // Hashtable rejects null keys and values, so whatever fills this table must leave nulls
        // out. Null until set.
        return this.parameters;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #parameters}
     * 
     * @param 
     *            parameters
     */
    public void setParameters(Hashtable parameters) {
        this.parameters = parameters;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #hasNext}
     * 
     * @return String
     */
    public String getHasNext() {
        // A string flag with default "false". No boolean conversion happens here, so compare it as
        // text.
        return hasNext;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #hasNext}
     * 
     * @param hasNext
     */
    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #hasPrevious}
     * 
     * @return String
     */
    public String getHasPrevious() {
        // String flag, default "false".
        return hasPrevious;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #hasPrevious}
     * 
     * @param hasPrevious
     */
    public void setHasPrevious(String hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #hasSave}
     * 
     * @return String
     */
    public String getHasSave() {
        // String flag, default "false".
        return hasSave;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #hasSave}
     * 
     * @param hasSave
     */
    public void setHasSave(String hasSave) {
        this.hasSave = hasSave;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #transportVariables}
     * 
     * @return Vector
     */
    public Vector getTransportVariables() {
        // A Vector returned by reference; null until set.
        return transportVariables;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #transportVariables}
     * 
     * @param transportVariables
     */
    public void setTransportVariables(Vector transportVariables) {
        this.transportVariables = transportVariables;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #buttonTile}
     * 
     * @return String
     */
    public String getButtonTile() {
        return buttonTile;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #buttonTile}
     * 
     * @param buttonTile
     */
    public void setButtonTile(String buttonTile) {
        // Replaces the value; null is accepted.
        this.buttonTile = buttonTile;
    }

    /**
     * Getter-Methode zum Lesen des Attribut {@link #transacted}
     * 
     * @return boolean
     */
    public boolean getTransacted() {
        // Defaults to true, so a mask counts as transacted unless the configuration sets false.
        return transacted;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #transacted}
     * 
     * @param transacted
     */
    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

}
