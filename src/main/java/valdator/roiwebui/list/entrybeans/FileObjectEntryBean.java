/*
 * Stores the size exactly as given to setSize; nothing here converts it or checks it against -1.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a file; size in kilobytes, -1 while not yet read. */
public class FileObjectEntryBean extends DefaultEntryBean
{
    private long size = -1L;

    public FileObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }
}
