/*
 * Holds the values a mail row shows beyond those of DefaultEntryBean, whose constructor receives
 * the wrapped object unchanged. Nothing is derived here: every text field starts null and both
 * flags false, and each changes only through its setter, so a page that reads the bean before it
 * is filled gets null or false.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a mail: sender, from and to addresses (shown and original) and flags. */
public class MailObjectEntryBean extends DefaultEntryBean
{
    private String sender = null;
    private String fromAddress = null;
    private String toAddress = null;
    /**
     * The org pair is stored beside fromAddress and toAddress and never derived from them, so a
     * caller that fills only one pair leaves the other null.
     */
    private String orgFromAddress = null;
    private String orgToAddress = null;
    /**
     * Read through getDeleted and getFlagged, which bean property access treats as the properties
     * deleted and flagged, so these names can also serve as sort attributes.
     */
    private boolean deleted = false;
    private boolean flagged = false;

    public MailObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getFromAddress()
    {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    public String getToAddress()
    {
        return toAddress;
    }

    public void setToAddress(String toAddress)
    {
        this.toAddress = toAddress;
    }

    public String getOrgFromAddress()
    {
        return orgFromAddress;
    }

    public void setOrgFromAddress(String orgFromAddress)
    {
        this.orgFromAddress = orgFromAddress;
    }

    public String getOrgToAddress()
    {
        return orgToAddress;
    }

    public void setOrgToAddress(String orgToAddress)
    {
        this.orgToAddress = orgToAddress;
    }

    public boolean getDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public boolean getFlagged()
    {
        return flagged;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }
}
