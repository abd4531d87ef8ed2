/*
 * Holds two plain string properties, the message key and its type, both null until set; the form
 * does no lookup or validation itself.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Message shown on a finish page (message key and type). */
public class FinishMessageActionForm extends ActionForm
{
    private String message = null;
    private String messageType = null;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }
}
