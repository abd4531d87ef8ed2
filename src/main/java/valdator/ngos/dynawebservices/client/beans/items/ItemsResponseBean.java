package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;

/**
 * Generic item list response.
 */
public class ItemsResponseBean extends BaseItemsResponseBean {
}
