/*
 * Carries an object id and a force flag. The flag defaults to false and, through isForceLink, is
 * the JavaBeans property forceLink.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form of the link-to-temp-folder request of the client execute. */
public class ClientExecuteLinkToTempActionForm extends ActionForm
{
    private String objectId = null;
    private boolean forceLink = false;

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public boolean isForceLink()
    {
        return forceLink;
    }

    public void setForceLink(boolean forceLink)
    {
        this.forceLink = forceLink;
    }
}
