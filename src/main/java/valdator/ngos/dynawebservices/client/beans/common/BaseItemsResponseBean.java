/*
 * Holds one page of results. resultCount and items are set separately, so nothing here ties the
 * count to items.length. When unset, items is null and the count is 0.
 */
package valdator.ngos.dynawebservices.client.beans.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response carrying a list of items and their count.
 */
public class BaseItemsResponseBean extends DynaGenericResponseBean {

    private int resultCount;
    private ItemBean[] items;

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public ItemBean[] getItems() {
        return items;
    }

    public void setItems(ItemBean[] items) {
        this.items = items;
    }
}
