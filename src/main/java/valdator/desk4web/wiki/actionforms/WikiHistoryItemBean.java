/*
 * Holds one row of a wiki page's version history as plain properties, filled by whoever builds the
 * history and read by the view. It is Serializable so the form's list holding it can be
 * serialized.
 */
package valdator.desk4web.wiki.actionforms;

import java.io.Serializable;
import java.util.Date;

/**
 * One version of a wiki page in the history list.
 */
public class WikiHistoryItemBean implements Serializable {

    private String objectId = null;
    private String name = null;
    private String description = null;
    private String lastModifier = null;
    /**
     * Null until set, so a view that formats it must allow for null.
     */
    private Date lastModifyDate = null;
    /**
     * Set per row, so deletion can be allowed for some versions and not for others; false unless
     * set.
     */
    private boolean mayDelete = false;
    /**
     * Stays 0 until the row is filled.
     */
    private int versionNumber = 0;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public boolean getMayDelete() {
        return mayDelete;
    }

    public void setMayDelete(boolean mayDelete) {
        this.mayDelete = mayDelete;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
