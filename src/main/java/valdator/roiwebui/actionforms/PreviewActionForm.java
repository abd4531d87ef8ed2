/*
 * Empty Struts form bean that adds nothing to ActionForm.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

public class PreviewActionForm extends ActionForm
{
}
