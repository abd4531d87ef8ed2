/*
 * PortalMenuEntryMainEntryController creates this bean for each main menu row; displayName stays
 * null until it is set after construction.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a portal main menu: its display name. */
public class PortalMenuEntryMainEntryBean extends DefaultEntryBean
{
    private String displayName = null;

    public PortalMenuEntryMainEntryBean(Object newObjectTO)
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
}
