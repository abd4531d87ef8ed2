/*
 * Plain serializable holder that MetaDbUtils fills through the setters; the subclass tells bundles
 * from entries, and MetaDbUtils sets isFolder on the bundles it builds.
 */
package valdator.roi.metadb.beans;

import java.io.Serializable;

/**
 * A MetaDb object (bundle, group or entry): its object id, name and whether it is a folder.
 */
public class MetaDbPropertyBean implements Serializable {

    private Long id = null;
    private String name = null;
    private boolean isFolder = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }
}
