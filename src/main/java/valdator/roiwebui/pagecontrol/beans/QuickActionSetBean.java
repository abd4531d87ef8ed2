package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JavaBean für eine Gruppe von QuickActions
 */
public class QuickActionSetBean implements Serializable {

    /**
     * Eindeutiger Identifizierungsstring für das Menü
     */
    private String identifier = null;

    /**
     * Flag, ob das QuickActionSet sortiert werden soll
     */
    private boolean sorted = false;

    /**
     * Menueinträge für ein bestimmtes Menü
     */
    private ArrayList quickActions = new ArrayList();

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
     * @return the quickActions
     */
    public ArrayList getQuickActions() {
        // Returns the stored list itself, so changes by the caller show up in this bean.
        return quickActions;
    }

    /**
     * Fügt die Einträge an eine bereits vorhandene Liste an, sonst wird die
     * Liste übernommen.
     * 
     * @param quickActions the quickActions to set
     */
    public void setQuickActions(ArrayList quickActions) {
        // The list starts empty and non-null, so each call copies the given entries into it and
        // never keeps the caller's list. Duplicates are kept. A null argument throws
        // NullPointerException from addAll.
        if (this.quickActions != null) {
            this.quickActions.addAll(quickActions);
        } else {
            this.quickActions = quickActions;
        }
    }

    /**
     * @return the sorted
     */
    public boolean isSorted() {
        // Defaults to false, so a set is left unsorted unless configured otherwise.
        return this.sorted;
    }

    /**
     * @param sorted the sorted to set
     */
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

}
