/*
 * Plain configuration holder with three string properties, all null until set; the controller
 * properties hold class names as text, not instances.
 */
package valdator.webcomponents.filelist.common;

/**
 * List-controller configuration of one kind of list entry: the tile that renders it and the class
 * names of its entry and display controllers.
 */
public class ListEntryControlBean {

    private String tileName = null;
    /**
     * A class name as text; this bean neither loads nor checks it.
     */
    private String entryController = null;
    private String displayController = null;

    public String getTileName() {
        return tileName;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public String getEntryController() {
        return entryController;
    }

    public void setEntryController(String entryController) {
        this.entryController = entryController;
    }

    public String getDisplayController() {
        return displayController;
    }

    public void setDisplayController(String displayController) {
        this.displayController = displayController;
    }
}
