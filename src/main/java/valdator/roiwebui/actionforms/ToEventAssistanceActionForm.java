/*
 * Carries the selected object ids, kept as one unparsed string, and a folder id; both are plain
 * strings, null until set.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form with the objects to add to the event assistance. */
public class ToEventAssistanceActionForm extends ActionForm
{
    private String objectIds = null;
    private String folderId = null;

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
}
