/*
 * Serializable holder of an object's last modifier id and last modification date. Both fields
 * start as null and are set only through the plain setters.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Last modifier and modification date of an object, cached by ChangeHistoryUtils.
 */
public class ChangeHistoryBean implements Serializable {

    private Long lastModifier = null;
    private Date lastModifyDate = null;

    public Long getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(Long lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
