package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JavaBean für die Informationen von Menüeinträge welche mit Hilfe der
 * Menükonfigurations-Datei an ein bestimmtes Menü übergeben werden Das
 * ControlBean wird zur Benutzung für die dotWriter Struktur benötigt.
 */
public class MenuEntryControlBean implements Serializable {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Eindeutiger Identifizierungsstring für den Menüeintrag
     */
    private String identifier = null;

    /**
     * Referenz auf den Parameteridentifier zum Bezeichnen der Seite, die
     * eingelinkt werden soll. Im Feld sind auch Parameter wie Titel, Icon und
     * evetuelle Stringparameter vorhanden welche mitgegeben werden müssen.
     */
    private String parameterIdentifier = null;

    /**
     * Referenz für das ParameterHashtable Identifier
     */
    private String parameterAccessIdentifier = null;

    /**
     * Bezeichnung aus dem Properties File
     */
    private String textKey = null;

    /**
     * Icon, das für den Menüstring verwendet werden soll
     */
    private String icon = null;

    /**
     * Flag für die Tatsache, ob dieser Menueintrag standardmässig ignoriert
     * werden soll, wenn mehrere IDs zur weiteren Bearbeitung anstehen
     */
    private boolean multipleIds = false;

    /**
     * zu welchen Gruppen der Eintrag gehört
     */
    private ArrayList belongsTo = null;

    /**
     * ParameterBean
     */
    private ParameterBean parameterBean = null;

    /**
     * @return the parameterBean
     */
    public ParameterBean getParameterBean() {
        // The ParameterBean is shared by reference, not copied.
        return parameterBean;
    }

    /**
     * @param parameterBean the parameterBean to set
     */
    public void setParameterBean(ParameterBean parameterBean) {
        this.parameterBean = parameterBean;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the parameterIdentifier
     */
    public String getParameterIdentifier() {
        // Separate from parameterAccessIdentifier; the two fields are set and read independently.
        return parameterIdentifier;
    }

    /**
     * @param parameterIdentifier the parameterIdentifier to set
     */
    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

    /**
     * @return the textKey
     */
    public String getTextKey() {
        return textKey;
    }

    /**
     * @param textKey the textKey to set
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the multipleIds
     */
    public boolean getMultipleIds() {
        // Defaults to false. A boolean getter with a get prefix gives the property name
        // multipleIds.
        return multipleIds;
    }

    /**
     * @param multipleIds the multipleIds to set
     */
    public void setMultipleIds(boolean multipleIds) {
        this.multipleIds = multipleIds;
    }

    /**
     * @return the belongsTo
     */
    public ArrayList getBelongsTo() {
        // Returned by reference; null until set.
        return belongsTo;
    }

    /**
     * @param belongsTo the belongsTo to set
     */
    public void setBelongsTo(ArrayList belongsTo) {
        // Replaces any earlier list, unlike setMenuEntries in the menu beans, which appends.
        this.belongsTo = belongsTo;
    }

    /**
     * @param parameterAccessIdentifier the parameterAccessIdentifier to set
     */
    public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
        // The setter comes before the getter here; both belong to the property
        // parameterAccessIdentifier.
        this.parameterAccessIdentifier = parameterAccessIdentifier;
    }

    /**
     * @return the parameterAccessIdentifier
     */
    public String getParameterAccessIdentifier() {
        return parameterAccessIdentifier;
    }

}
