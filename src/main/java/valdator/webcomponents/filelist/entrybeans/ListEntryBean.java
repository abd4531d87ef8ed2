/*
 * A mutable carrier filled in stages. An entry controller returns it with its cheap fields, and
 * OpenListArrayList later runs the display controller on it. Only the object is fixed by the
 * constructor; every other field starts null or 0 until its setter runs. The attribute table
 * belongs to this entry alone.
 */
package valdator.webcomponents.filelist.entrybeans;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;

import java.util.Hashtable;

/**
 * One entry of a list: the listed object, the tile and display controller that show it, and
 * free attributes the controllers fill.
 */
public class ListEntryBean {

    private Object object = null;
    /**
     * Kept apart from object. Nothing here sets it except its setter.
     */
    private Object originalObject = null;
    private WebContext webContext = null;
    private ListDisplayControllerInterface displayController = null;
    private String tileName = null;
    private String chainId = null;
    /**
     * Defaults to 0, so an entry whose builder never sets it reads 0.
     */
    private int uniqueId = 0;
    /**
     * OpenListArrayList runs the display controller on this nested entry as well, but not on any
     * sub-entry below it.
     */
    private ListEntryBean subEntryBean = null;
    private String symbol = null;
    private String webAction = null;
    /**
     * Created eagerly, so getAttribute never meets a null table.
     */
    private Hashtable attributes = new Hashtable();

    public ListEntryBean(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public Object getOriginalObject() {
        return originalObject;
    }

    public void setOriginalObject(Object originalObject) {
        this.originalObject = originalObject;
    }

    public WebContext getWebContext() {
        return webContext;
    }

    public void setWebContext(WebContext webContext) {
        this.webContext = webContext;
    }

    public ListDisplayControllerInterface getDisplayController() {
        return displayController;
    }

    public void setDisplayController(ListDisplayControllerInterface displayController) {
        this.displayController = displayController;
    }

    public String getTileName() {
        return tileName;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    /**
     * Chain id (PathHolder) of the folder path the entry is listed under.
     */
    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ListEntryBean getSubEntryBean() {
        return subEntryBean;
    }

    public void setSubEntryBean(ListEntryBean subEntryBean) {
        this.subEntryBean = subEntryBean;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getWebAction() {
        return webAction;
    }

    public void setWebAction(String webAction) {
        this.webAction = webAction;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, Object value) {
        // Hashtable rejects null values, so a null value removes the attribute instead.
        // getAttribute then returns null both for a cleared name and a missing one. A null name
        // makes Hashtable throw NullPointerException.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Hashtable getAttributes() {
        // Returns the stored table itself, so changes made through it change this entry's
        // attributes.
        return attributes;
    }
}
