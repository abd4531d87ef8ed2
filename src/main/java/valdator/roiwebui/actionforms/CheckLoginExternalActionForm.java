/*
 * Struts form bean holding two request strings, the action to continue with and an extra
 * parameter, through plain getters and setters. CheckLoginExternalAction reads the same values
 * straight from the request instead.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

public class CheckLoginExternalActionForm extends ActionForm
{
    
  private String nextAction;
  private String additionalParam;
  
    public String getNextAction()
    {
        return nextAction;
    }
    public void setNextAction(String nextAction)
    {
        this.nextAction = nextAction;
    }
    public String getAdditionalParam()
    {
        return additionalParam;
    }
    public void setAdditionalParam(String additionalParam)
    {
        this.additionalParam = additionalParam;
    }
  
}
