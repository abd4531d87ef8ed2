package valdator.ngos.dynawebservices.client.beans.search;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;

/**
 * Items found by a full-text search.
 */
public class SearchResponseBean extends BaseItemsResponseBean {
}
