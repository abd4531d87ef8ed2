package valdator.roiwebui.list.entrybeans;

/** List entry of a version object: its module. */
public class VersionObjectEntryBean extends DefaultEntryBean
{
    private String modul = null;

    public VersionObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getModul()
    {
        return modul;
    }

    public void setModul(String modul)
    {
        this.modul = modul;
    }
}
