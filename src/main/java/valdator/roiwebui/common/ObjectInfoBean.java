/*
 * Carries the display data for one object in the web UI as a plain JavaBean: identity and name,
 * the containing folder, flags for file, interlaced and preview state, who related it and when,
 * the path blocks to show and the backing client bean. It holds no logic; callers fill it through
 * the setters and pages read it back through the getters.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObjectInfoBean
{
    private String name = null;

    private String id = null;

    private String symbol = null;

    private String folderId = null;

    private boolean isFile = false;

    private boolean isInterlaced = false;

    private boolean hasPreview = false;

    private String relatedBy = null;

    private Date relationDate = null;

    //Liste mit den anzuzeigenden PathStart-Bloecken
    private List pathList = new ArrayList();
    
    private GlobalObjectClientBean globalObject = null;

    /**
     * Named isHasPreview, so JavaBeans introspection exposes the property as hasPreview; renaming
     * the method changes the property name.
     */
    public boolean isHasPreview()
    {
        return hasPreview;
    }

    public void setHasPreview(boolean hasPreview)
    {
        this.hasPreview = hasPreview;
    }

    public ObjectInfoBean()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    /**
     * The get prefix on a boolean still makes this a readable bean property, named isFile; the
     * same holds for getIsInterlaced below.
     */
    public boolean getIsFile()
    {
        return isFile;
    }

    public void setIsFile(boolean isFile)
    {
        this.isFile = isFile;
    }

    public boolean getIsInterlaced()
    {
        return isInterlaced;
    }

    public void setIsInterlaced(boolean isInterlaced)
    {
        this.isInterlaced = isInterlaced;
    }

    public String getRelatedBy()
    {
        return relatedBy;
    }

    public void setRelatedBy(String relatedBy)
    {
        this.relatedBy = relatedBy;
    }

    public Date getRelationDate()
    {
        return relationDate;
    }

    public void setRelationDate(Date relationDate)
    {
        this.relationDate = relationDate;
    }

    /**
     * Replaces the list held since construction; passing null makes getPathList return null
     * instead of the initial empty list.
     */
    public void setPathList(List pathList)
    {
        this.pathList = pathList;
    }

    public List getPathList()
    {
        return this.pathList;
    }

    public void setGlobalObject(GlobalObjectClientBean globalObject)
    {
        this.globalObject = globalObject;
    }

    public GlobalObjectClientBean getGlobalObject()
    {
        return this.globalObject;
    }
    
}
