/*
 * Serializable holder for the filter fields of the unclosed SMB object list. Every field starts
 * null and no accessor validates or copies its argument, so the Date objects passed in are shared
 * with the caller and the order of the from and to dates is not checked here.
 */
package valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter settings of the list of unclosed SMB objects: name, last modifier and time range.
 */
public class UnclosedSmbObjectsFilterBean implements Serializable {
    private String name = null;
    private String lastModifier = null;
    private Date fromDate = null;
    private Date toDate = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
