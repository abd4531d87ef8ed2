/*
 * List form that adds one property to the base list form: the filter bean of the unclosed SMB
 * objects list, read and written through plain accessors.
 */
package valdator.roiprotocols.list.actionforms;

import valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans.UnclosedSmbObjectsFilterBean;
import valdator.roiwebui.list.actionforms.BaseListActionForm;

/**
 * List form of the unclosed SMB objects list; keeps the filter set in the filter mask.
 */
public class UnclosedSmbObjectsListActionForm extends BaseListActionForm {
    /**
     * Null until a filter is set.
     */
    private UnclosedSmbObjectsFilterBean filterBean = null;

    public UnclosedSmbObjectsFilterBean getFilterBean() {
        return filterBean;
    }

    public void setFilterBean(UnclosedSmbObjectsFilterBean filterBean) {
        this.filterBean = filterBean;
    }
}
