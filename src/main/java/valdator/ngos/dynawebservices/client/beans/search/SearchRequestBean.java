/*
 * Adds the query text and an optional start path to the inherited paging fields. A null startPath,
 * which is the default, sets no restriction.
 */
package valdator.ngos.dynawebservices.client.beans.search;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;

/**
 * Full-text search request, optionally limited to objects below a start path.
 */
public class SearchRequestBean extends BaseItemsRequestBean {

    private String query;
    private String startPath;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }
}
