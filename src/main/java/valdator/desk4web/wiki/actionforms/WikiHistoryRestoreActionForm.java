/*
 * Holds the Struts-filled input of a restore-version request; each property keeps its default when
 * the request omits it.
 */
package valdator.desk4web.wiki.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input of restoring a version of a wiki page: the version's id, whether to ask first and the tab to refresh.
 */
public class WikiHistoryRestoreActionForm extends ActionForm {

    private String objectIds = null;
    /**
     * False unless the request sets it.
     */
    private boolean ask = false;
    /**
     * Stays -1 when the request carries no refreshTabNumber.
     */
    private int refreshTabNumber = -1;

    public String getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(String objectIds) {
        this.objectIds = objectIds;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public int getRefreshTabNumber() {
        return refreshTabNumber;
    }

    public void setRefreshTabNumber(int refreshTabNumber) {
        this.refreshTabNumber = refreshTabNumber;
    }
}
