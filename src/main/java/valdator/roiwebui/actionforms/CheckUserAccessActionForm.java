/*
 * Carries one string property, objectIds; the ids stay in a single unparsed string, which is null
 * until set.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form with the selected user or group ids (CheckUserAccessAction, DisableCheckUserAccessAction). */
public class CheckUserAccessActionForm extends ActionForm
{
    private String objectIds = null;

    public String getObjectIds()
    {
        return objectIds;
    }

    public void setObjectIds(String objectIds)
    {
        this.objectIds = objectIds;
    }
}
