package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JavaBean für die Informationen von einem bestimmten Submenü.
 */
public class MenuSubMenuControlBean implements Serializable {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Eindeutiger Identifizierungsstring für das Submenü
     */
    private String identifier = null;

    /**
     * Menueinträge für ein bestimmtes Menü
     */
    private ArrayList menuEntries = null;

    /**
     * Zugeordneter Bezeichnungstext für die Menüseite
     */
    private String textKey = null;

    /**
     * Icon für das Untermenü
     */
    private String icon = null;

    /**
     * zu welchen Gruppen der Eintrag gehört
     */
    private ArrayList belongsTo = null;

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
     * @return the menuEntries
     */
    public ArrayList getMenuEntries() {
        return menuEntries;
    }

    /**
     * Fügt die Einträge an eine bereits vorhandene Liste an, sonst wird die
     * Liste übernommen.
     * 
     * @param menuEntries the menuEntries to set
     */
    public void setMenuEntries(ArrayList menuEntries) {
        // The first call adopts the caller's list, and later calls append into it. Passing null
        // after a list is stored throws NullPointerException from addAll.
        if (this.menuEntries != null) {
            this.menuEntries.addAll(menuEntries);
        } else {
            this.menuEntries = menuEntries;
        }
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
        // Null until set; no default icon is supplied here.
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the belongsTo
     */
    public ArrayList getBelongsTo() {
        return belongsTo;
    }

    /**
     * @param belongsTo the belongsTo to set
     */
    public void setBelongsTo(ArrayList belongsTo) {
        // Replaces any earlier list; only menuEntries is appended.
        this.belongsTo = belongsTo;
    }
}
