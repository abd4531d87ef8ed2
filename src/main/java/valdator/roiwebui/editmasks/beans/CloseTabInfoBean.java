/*
 * Carries the three values the save action sets for the close-tab page: the form's own tab number,
 * its portal tab number and a refresh flag.
 */
package valdator.roiwebui.editmasks.beans;

/**
 * Tells the close-tab page (request attribute "CloseTabInfoBean") which tab to close, which
 * portal tab it belongs to and whether to refresh that.
 */
public class CloseTabInfoBean
{
    private String actualTabNumber = null;
    private String portalTabNumber = null;
    /**
     * False unless set; the default bean built by the save action sets it to true.
     */
    private boolean refresh = false;

    public String getActualTabNumber()
    {
        return actualTabNumber;
    }

    public void setActualTabNumber(String actualTabNumber)
    {
        this.actualTabNumber = actualTabNumber;
    }

    public String getPortalTabNumber()
    {
        return portalTabNumber;
    }

    public void setPortalTabNumber(String portalTabNumber)
    {
        this.portalTabNumber = portalTabNumber;
    }

    public boolean getRefresh()
    {
        return refresh;
    }

    public void setRefresh(boolean refresh)
    {
        this.refresh = refresh;
    }
}
