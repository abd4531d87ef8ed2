/*
 * Holds the values a request supplies for opening one or more documents, as a Struts form bean
 * whose fields are filled and read through matching getter and setter pairs. No method here checks
 * or links the values, so every value is taken as given.
 */
package valdator.roiwebui.pagecontrol.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * ActionForm mit den Angaben zum Öffnen eines Dokuments.
 */
public class OpenDocumentActionForm extends ActionForm {

    /**
     * Each field stays null or false until its setter is called.
     */
    private String objectId = null;
    private String folderId = null;
    private String name = null;
    private String url = null;
    private boolean viewAsPdf = false;
    private String showAs = null;
    private boolean useViewFrame = false;
    private String fullPath = null;
    /**
     * Kept as one unsplit String, unlike the single objectId.
     */
    private String objectIds = null;
    private String quickActionSet = null;

    public String getObjectIds() {
        return this.objectIds;
    }

    public void setObjectIds(String objectIds) {
        this.objectIds = objectIds;
    }

    public String getQuickActionSet() {
        return this.quickActionSet;
    }

    public void setQuickActionSet(String quickActionSet) {
        this.quickActionSet = quickActionSet;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A boolean property may be read with either a get or an is prefix, so viewAsPdf here and
     * useViewFrame below both resolve to property names without the prefix.
     */
    public boolean getViewAsPdf() {
        return this.viewAsPdf;
    }

    public void setViewAsPdf(boolean viewAsPdf) {
        this.viewAsPdf = viewAsPdf;
    }

    public String getShowAs() {
        return this.showAs;
    }

    public void setShowAs(String showAs) {
        this.showAs = showAs;
    }

    public boolean isUseViewFrame() {
        return this.useViewFrame;
    }

    public void setUseViewFrame(boolean useViewFrame) {
        this.useViewFrame = useViewFrame;
    }

    public String getFullPath() {
        return this.fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFolderId() {
        return this.folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

}
