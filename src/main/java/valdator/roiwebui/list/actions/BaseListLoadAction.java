/*
 * Shared sort step of the list load actions. It runs after a fresh header is set, so that a sort
 * the user chose survives reloads.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.webcomponents.filelist.common.ListHeaderBean;

import org.apache.struts.action.Action;

/** Base of the list load actions. */
public class BaseListLoadAction extends Action {
    /**
     * Keeps the sort attribute the user chose (stored in the list form) and shows it in the
     * header; without one the header's default sort attribute is taken over by the form.
     */
    protected void reSetSortAttribute(BaseListActionForm listForm, SessionController sessionController) {
        ListHeaderBean headerBean = listForm.getListHeader();
        // Without a header, the form's sort attribute is left untouched.
        if (headerBean == null) {
            return;
        }
        String sortAttribute = listForm.getSortAttribute();
        // For example, a form value "date" makes the header show "date"; a null or empty form
        // value takes the header's default, such as "name".
        if (sortAttribute != null && sortAttribute.length() > 0) {
            headerBean.setSortAttribute(sortAttribute);
        } else {
            listForm.setSortAttribute(headerBean.getSortAttribute());
        }
    }
}
