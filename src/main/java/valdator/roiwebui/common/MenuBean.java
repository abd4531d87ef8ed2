/*
 * Holder for a resolved sub menu built by MenuHelper; its entry list mixes MenuBean for nested sub
 * menus with MenuEntryBean for separators and entries, and toJson walks it recursively.
 */
package valdator.roiwebui.common;

import java.util.ArrayList;

/** A sub menu of a built menu: its text key and its entries (MenuBean or MenuEntryBean). */
public class MenuBean
{
    private String textKey = null;
    private String icon = null;
    /**
     * MenuHelper only sets non-empty lists here.
     */
    private ArrayList menuEntries = null;

    public String getTextKey()
    {
        return textKey;
    }

    public void setTextKey(String textKey)
    {
        this.textKey = textKey;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public ArrayList getMenuEntries()
    {
        return menuEntries;
    }

    public void setMenuEntries(ArrayList menuEntries)
    {
        this.menuEntries = menuEntries;
    }
}
