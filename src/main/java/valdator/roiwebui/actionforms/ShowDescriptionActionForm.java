/*
 * Holds three string properties: the object id, its name and its description. Each is null until
 * set, and the accessors do no checks or conversion.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form of the description page of an object. */
public class ShowDescriptionActionForm extends ActionForm
{
    private String objectId = null;
    private String name = null;
    private String description = null;

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
