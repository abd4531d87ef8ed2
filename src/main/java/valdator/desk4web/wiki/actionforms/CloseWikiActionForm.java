/*
 * Holds the single value a close-wiki request needs, filled by Struts from the request parameter
 * of the same name.
 */
package valdator.desk4web.wiki.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input of closing a wiki page: the id of the page to unlock.
 */
public class CloseWikiActionForm extends ActionForm {

    /**
     * Stays null when the request has no objectId parameter.
     */
    private String objectId = null;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
