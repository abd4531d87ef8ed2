/*
 * Carries the values of one version row beside what DefaultEntryBean holds for the wrapped object;
 * applicationVersion is kept apart from version, and all four fields start null until their
 * setters run.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a version object: its module, version and creation date. */
public class VersionObjectEntryBean extends DefaultEntryBean
{
    private String modul = null;
    private String version = null;
    private String applicationVersion = null;
    /**
     * Kept as a Date rather than text, so sorting by the createDate property compares the dates
     * themselves through Comparable.
     */
    private java.util.Date createDate = null;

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

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getApplicationVersion()
    {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion)
    {
        this.applicationVersion = applicationVersion;
    }

    public java.util.Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate)
    {
        this.createDate = createDate;
    }
}
