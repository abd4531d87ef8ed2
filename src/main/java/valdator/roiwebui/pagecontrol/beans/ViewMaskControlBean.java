/*
 * Holds one configured view mask: its name, its list of tabs, its main and button tile names, the
 * masks it belongs to and a forward page. All fields start null and are stored as given.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/** Configured view mask with its tabs (ViewMaskTabControlBean). */
public class ViewMaskControlBean {
    private String name = null;
    /**
     * Raw list kept by reference and null until set; nothing here checks the element types.
     */
    private ArrayList tabs = null;
    private String mainTile = null;
    private String buttonTile = null;
    /**
     * Raw list of mask names, null until set; MaskParserHelper.processBelongsToMask produces lists
     * of non-empty name strings.
     */
    private ArrayList belongsToMasks = null;
    private String forwardPage = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getTabs() {
        return tabs;
    }

    public void setTabs(ArrayList tabs) {
        this.tabs = tabs;
    }

    public String getMainTile() {
        return mainTile;
    }

    public void setMainTile(String mainTile) {
        this.mainTile = mainTile;
    }

    public String getButtonTile() {
        return buttonTile;
    }

    public void setButtonTile(String buttonTile) {
        this.buttonTile = buttonTile;
    }

    public ArrayList getBelongsToMasks() {
        return belongsToMasks;
    }

    public void setBelongsToMasks(ArrayList belongsToMasks) {
        this.belongsToMasks = belongsToMasks;
    }

    public String getForwardPage() {
        return forwardPage;
    }

    public void setForwardPage(String forwardPage) {
        this.forwardPage = forwardPage;
    }
}
