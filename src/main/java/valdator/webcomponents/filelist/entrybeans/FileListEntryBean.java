/*
 * Adds two fields to ListEntryBean. Both keep their defaults, a null id and not a folder, until
 * their setters are called, since the constructor only passes the object up.
 */
package valdator.webcomponents.filelist.entrybeans;

/**
 * Entry of a file list: adds the object id and the folder flag.
 */
public class FileListEntryBean extends ListEntryBean {

    private String id = null;
    private boolean isFolder = false;

    public FileListEntryBean(Object object) {
        super(object);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }
}
