/*
 * Plain display bean for one tab of a mask. All values are stored as given, with isActiveTab false
 * and every other field null until set.
 */
package valdator.roiwebui.editmasks.beans;

import valdator.roiwebui.pagecontrol.beans.ParameterBean;

/**
 * One tab shown in a mask: name, text key, tile, parameters and whether it is the open tab.
 */
public class TabInfoBean
{
    private String tabName = null;
    private String tabTextKey = null;
    private String tabTile = null;
    /**
     * The tab's parameters; null until a caller sets them.
     */
    private ParameterBean parameterBean = null;
    private boolean isActiveTab = false;

    public String getTabName()
    {
        return tabName;
    }

    public void setTabName(String tabName)
    {
        this.tabName = tabName;
    }

    public String getTabTextKey()
    {
        return tabTextKey;
    }

    public void setTabTextKey(String tabTextKey)
    {
        this.tabTextKey = tabTextKey;
    }

    public String getTabTile()
    {
        return tabTile;
    }

    public void setTabTile(String tabTile)
    {
        this.tabTile = tabTile;
    }

    public ParameterBean getParameterBean()
    {
        return parameterBean;
    }

    public void setParameterBean(ParameterBean parameterBean)
    {
        this.parameterBean = parameterBean;
    }

    public boolean getIsActiveTab()
    {
        return isActiveTab;
    }

    public void setIsActiveTab(boolean isActiveTab)
    {
        this.isActiveTab = isActiveTab;
    }
}
