/*
 * Plain holder of one step; the three strings stay null until set and are not checked against each
 * other.
 */
package valdator.roiwebui.list.common;

/** One step of a list's path navigation (breadcrumb): name, folder and chain id. */
public class PathNavigationBean {
    private String name = null;
    private String folderId = null;
    private String chainId = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }
}
