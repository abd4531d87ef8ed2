/*
 * Form bean that carries an object id, a folder id and a name in, and two flags out: whether write
 * access exists and whether the entry exists.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form of the MetaDb entry name check (CheckMetaDbEntryExistanceAction). */
public class CheckMetaDbEntryExistanceActionForm extends ActionForm
{
    /**
     * The ids are kept as strings and are not parsed here.
     */
    private String objectId = null;
    private String folderId = null;
    private String name = null;
    /**
     * Both flags start false. Under JavaBeans rules, the getters getHasWriteAccess and
     * getIsExistant expose the properties hasWriteAccess and isExistant.
     */
    private boolean hasWriteAccess = false;
    private boolean isExistant = false;

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getHasWriteAccess()
    {
        return hasWriteAccess;
    }

    public void setHasWriteAccess(boolean hasWriteAccess)
    {
        this.hasWriteAccess = hasWriteAccess;
    }

    public boolean getIsExistant()
    {
        return isExistant;
    }

    public void setIsExistant(boolean isExistant)
    {
        this.isExistant = isExistant;
    }
}
