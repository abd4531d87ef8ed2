/*
 * Plain holder for one folder path shown for an object. It keeps the folder, its area start
 * folder, the path text, the chain id, the object itself, an icon and an interlaced flag. Every
 * accessor only stores or returns its field, and all values start as null or false until other
 * code sets them.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/** A folder path shown for an object: area start folder, path text and chain id. */
public class PathInfoBean
{
    private String folderId = null;
    private String startFolderId = null;
    private String path = null;
    private String chainId = null;
    /**
     * Object the path belongs to. It is kept as given, not looked up again.
     */
    private GlobalObjectClientBean globalObject = null;
    private String icon = null;
    private boolean isInterlaced = false;

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getStartFolderId()
    {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId)
    {
        this.startFolderId = startFolderId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getChainId()
    {
        return chainId;
    }

    public void setChainId(String chainId)
    {
        this.chainId = chainId;
    }

    public GlobalObjectClientBean getGlobalObject()
    {
        return globalObject;
    }

    public void setGlobalObject(GlobalObjectClientBean globalObject)
    {
        this.globalObject = globalObject;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    /**
     * Named getIsInterlaced, so bean access from pages uses the property name isInterlaced.
     */
    public boolean getIsInterlaced()
    {
        return isInterlaced;
    }

    public void setIsInterlaced(boolean isInterlaced)
    {
        this.isInterlaced = isInterlaced;
    }
}
