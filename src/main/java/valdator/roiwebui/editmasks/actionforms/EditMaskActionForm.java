/*
 * Base Struts form for edit and view masks. It holds the TabInfoBeans to show, in the order they
 * were added.
 */
package valdator.roiwebui.editmasks.actionforms;

import valdator.roiwebui.actionforms.ValdatorActionForm;
import valdator.roiwebui.editmasks.beans.TabInfoBean;

import java.util.ArrayList;

/**
 * Base form of edit and view masks: the tabs (TabInfoBean) the mask shows.
 */
public class EditMaskActionForm extends ValdatorActionForm
{
    /**
     * addTab appends, so the list keeps insertion order and is never cleared here; setTabs swaps
     * in another list object.
     */
    private ArrayList tabs = new ArrayList();

    public void addTab(TabInfoBean tabBean)
    {
        tabs.add(tabBean);
    }

    public ArrayList getTabs()
    {
        return tabs;
    }

    public void setTabs(ArrayList tabs)
    {
        this.tabs = tabs;
    }
}
