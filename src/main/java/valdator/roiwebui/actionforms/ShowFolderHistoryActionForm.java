/*
 * Holds the selected object ids as one unparsed string, the folder id, and the query text of the
 * search. All three are plain strings, null until set.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form of the folder history search. */
public class ShowFolderHistoryActionForm extends ActionForm
{
    private String objectIds = null;
    private String folderId = null;
    private String query = null;

    public String getObjectIds()
    {
        return objectIds;
    }

    public void setObjectIds(String objectIds)
    {
        this.objectIds = objectIds;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }
}
