/*
 * Holds the effective query across requests, so a paging request that brings neither a query nor a
 * searchText reruns it.
 */
package valdator.roiwebui.list.actionforms;

/** Session form of the search list: the hits of the query. */
public class SearchListActionForm extends BaseListActionForm
{
    private String query = null;

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }
}
