package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JavaBean für die Informationen von Menüs welche in der Menükonfigurations-Datei
 * angelegt wurden. Das ControlBean wird zur Benutzung für die dotWriter
 * Struktur benötigt.
 */
public class MenuControlBean implements Serializable {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Eindeutiger Identifizierungsstring für das Menü
     */
    private String identifier = null;

    /**
     * Menueinträge für ein bestimmtes Menü
     */
    private ArrayList menuEntries = null;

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
        // The first call keeps the caller's list itself. Later calls add into that same list, so
        // the first caller's list grows as well. A null first argument leaves the field null, and
        // a null argument after a list is stored throws NullPointerException from addAll.
        if (this.menuEntries != null) {
            this.menuEntries.addAll(menuEntries);
        } else {
            this.menuEntries = menuEntries;
        }
    }

}
