/*
 * Carries a note's content and owner for one list row, beside what DefaultEntryBean holds for the
 * wrapped object; both start null until a setter fills them.
 */
package valdator.roiwebui.list.entrybeans;

/** List entry of a note: its content and owner. */
public class NoteObjectEntryBean extends DefaultEntryBean
{
    private String content = null;
    private String owner = null;

    public NoteObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }
}
