/*
 * PortalMenuEntryEntryController creates this bean for each menu entry row; the constructor only
 * hands the wrapped object to DefaultEntryBean, and both text values stay null until set
 * afterwards.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a portal menu entry: display name and parameter identifier. */
public class PortalMenuEntryEntryBean extends DefaultEntryBean
{
    private String displayName = null;
    private String parameterIdentifier = null;

    public PortalMenuEntryEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getParameterIdentifier()
    {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String parameterIdentifier)
    {
        this.parameterIdentifier = parameterIdentifier;
    }
}
