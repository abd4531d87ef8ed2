/*
 * Request parameters that SearchListLoadAction.loadList reads once; a non-null query wins over
 * searchText, and quickSearchName matters only alongside searchText.
 */
package valdator.roiwebui.list.actionforms;

/**
 * Request form of the search list: a query (extended search, folder history) or the text and the
 * name of a quick search.
 */
public class SearchListHolderActionForm extends BaseListHolderActionForm
{
    /**
     * Arrives with quotes, backslashes and dollars replaced by marker strings, which loadList
     * turns back before storing the query in the session form.
     */
    private String query = null;

    private String searchText = null;

    private String quickSearchName = null;

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public String getSearchText()
    {
        return searchText;
    }

    public void setSearchText(String searchText)
    {
        this.searchText = searchText;
    }

    public String getQuickSearchName()
    {
        return quickSearchName;
    }

    public void setQuickSearchName(String quickSearchName)
    {
        this.quickSearchName = quickSearchName;
    }
}
