/*
 * Holds the two possible parse results of WikiUtils.buildLinkInfoBean as plain properties; for any
 * one link, only one of the two forms is filled.
 */
package valdator.desk4web.wiki.common;

import java.io.Serializable;

/**
 * Parsed form of a wiki link or image reference, built by WikiUtils.buildLinkInfoBean and turned
 * into a URL by WikiUtils.buildUrlFromLinkInfoBean: either the id of an "ngfs://id" reference or
 * a namespace path up to the last colon ("A:B:", ":" or empty) and the name after the last colon.
 */
public class LinkInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only for ngfs references; a non-null value makes buildUrlFromLinkInfoBean look up by id
     * and skip the path.
     */
    private Long objectId = null;
    /**
     * Starts as an empty string rather than null, so split and startsWith in WikiUtils never meet
     * null.
     */
    private String path = "";
    /**
     * Stays null for ngfs references.
     */
    private String name = null;

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
