package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JavaBean für die Informationen von Menühauptgruppen. Diese Einträge sind ein
 * Bestandteil der Menükonfigurationsdatei.
 */
public class MenuGroupControlBean implements Serializable {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Eindeutiger Identifizierungsstring für das Menü
     */
    private String identifier = null;

    /**
     * Einträge für eine bestimmte Hauptgruppe
     */
    private ArrayList menuEntries = null;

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
        // Same rule as in MenuControlBean. The first list is kept by reference and later calls
        // append to it. A null argument once a list is stored throws NullPointerException.
        if (this.menuEntries != null) {
            this.menuEntries.addAll(menuEntries);
        } else {
            this.menuEntries = menuEntries;
        }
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
        // Replaces any earlier list rather than appending.
        this.belongsTo = belongsTo;
    }
}
