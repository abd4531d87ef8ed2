/*
 * Returns the quick-search options in an array, which stays null until set.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The quick-search options.
 */
public class GetQuickSearchResponseBean extends DynaGenericResponseBean {

    private QuickSearchItemBean[] quickSearchItems;

    public QuickSearchItemBean[] getQuickSearchItems() {
        return quickSearchItems;
    }

    public void setQuickSearchItems(QuickSearchItemBean[] quickSearchItems) {
        this.quickSearchItems = quickSearchItems;
    }
}
