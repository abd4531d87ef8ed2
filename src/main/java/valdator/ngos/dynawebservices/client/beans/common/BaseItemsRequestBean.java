/*
 * Paging request base: startItem and itemsPerRequest select a window of results, and
 * requestAttributes names the values each ItemBean of the answer carries. No field is checked
 * here; unset ints stay 0 and the array stays null.
 */
package valdator.ngos.dynawebservices.client.beans.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request for a page of items with the attributes to return for each item.
 */
public class BaseItemsRequestBean extends DynaGenericRequestBean {

    private int startItem;
    private int itemsPerRequest;
    private String[] requestAttributes;

    public int getStartItem() {
        return startItem;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public int getItemsPerRequest() {
        return itemsPerRequest;
    }

    public void setItemsPerRequest(int itemsPerRequest) {
        this.itemsPerRequest = itemsPerRequest;
    }

    public String[] getRequestAttributes() {
        return requestAttributes;
    }

    public void setRequestAttributes(String[] requestAttributes) {
        this.requestAttributes = requestAttributes;
    }
}
