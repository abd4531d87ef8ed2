/*
 * Holds one configured area as AreaNameControllerConfigurator builds it: two folder ids resolved
 * from configured paths, a text key and a low-priority flag, each set once and read back through
 * its getter.
 */
package valdator.roiwebui.pagecontrol.beans;

/** Configured area: the folder that starts it, its start folder and text key. */
public class AreaNameControlBean {
    private String folderId = null;
    /**
     * The configurator copies folderId here when no StartFolderPath is configured, so in that case
     * both ids are equal.
     */
    private String startFolderId = null;
    private String textKey = null;
    /**
     * Stays false unless the LowPriority text reads "true" in any letter case.
     */
    private boolean lowPriority = false;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getStartFolderId() {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId) {
        this.startFolderId = startFolderId;
    }

    public String getTextKey() {
        return textKey;
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public boolean isLowPriority() {
        return lowPriority;
    }

    public void setLowPriority(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }
}
