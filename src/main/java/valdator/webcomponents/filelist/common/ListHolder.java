/*
 * Holds one mutable slot per window. ListHolderHelper creates it empty, and callers store the
 * window's current Struts form, which replaces any earlier one. The slot is null until set.
 */
package valdator.webcomponents.filelist.common;

import org.apache.struts.action.ActionForm;

/**
 * Holds the list form of one open browser window.
 */
public class ListHolder {

    private ActionForm listActionForm = null;

    public ActionForm getListActionForm() {
        return listActionForm;
    }

    public void setListActionForm(ActionForm listActionForm) {
        this.listActionForm = listActionForm;
    }
}
