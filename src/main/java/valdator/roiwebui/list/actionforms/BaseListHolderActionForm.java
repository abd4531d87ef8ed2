/*
 * Carries the request values of a list load as strings: the start position, display identifier,
 * sort attribute and direction. navigateStartPos is a String here rather than the int used in
 * BaseListActionForm, so it can be null or non-numeric until a caller parses it.
 */
package valdator.roiwebui.list.actionforms;

import org.apache.struts.action.ActionForm;

/** Request form of a list load action: the requested page start and list settings. */
public class BaseListHolderActionForm extends ActionForm
{
    private String navigateStartPos = null;
    private String displayIdentifier = null;
    private String sortAttribute = null;
    private String sortDirection = null;

    public String getNavigateStartPos()
    {
        return navigateStartPos;
    }

    public void setNavigateStartPos(String navigateStartPos)
    {
        this.navigateStartPos = navigateStartPos;
    }

    public String getDisplayIdentifier()
    {
        return displayIdentifier;
    }

    public void setDisplayIdentifier(String displayIdentifier)
    {
        this.displayIdentifier = displayIdentifier;
    }

    public String getSortAttribute()
    {
        return sortAttribute;
    }

    public void setSortAttribute(String sortAttribute)
    {
        this.sortAttribute = sortAttribute;
    }

    public String getSortDirection()
    {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection)
    {
        this.sortDirection = sortDirection;
    }
}
