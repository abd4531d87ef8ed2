/*
 * Carries a wiki history request and its answer between action and view. Struts fills objectIds
 * from the request, and the action sets the folder, the restore flag and the version list before
 * the view renders them.
 */
package valdator.desk4web.wiki.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * History of a wiki page: the page id as input; the parent folder, whether a version may be restored and the versions (WikiHistoryItemBean, newest first) as result.
 */
public class WikiHistoryActionForm extends ActionForm {

    private String objectIds = null;
    private String folderId = null;
    /**
     * False unless the action sets it, so by default a view offers no restore.
     */
    private boolean mayRestore = false;
    /**
     * Raw list of WikiHistoryItemBean; it is null until the action fills it, so a view must allow
     * for null.
     */
    private ArrayList historyList = null;

    public String getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(String objectIds) {
        this.objectIds = objectIds;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public boolean getMayRestore() {
        return mayRestore;
    }

    public void setMayRestore(boolean mayRestore) {
        this.mayRestore = mayRestore;
    }

    public ArrayList getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList historyList) {
        this.historyList = historyList;
    }
}
