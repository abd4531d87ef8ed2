/*
 * Delegates its path data to an attached ObjectInfoBean: folder id, path list, creator and
 * creation date are read from it on every call. When none is attached they give "" for the Strings
 * and null for the list and date, so setObjectInfo must run first for real values.
 */
package valdator.roiwebui.list.entrybeans;

import valdator.roiwebui.common.ObjectInfoBean;

import java.util.Date;
import java.util.List;

public class ObjectInfoPathEntryBean extends DefaultEntryBean
{
    private ObjectInfoBean objectInfo = null;

    
    public ObjectInfoPathEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public void setObjectInfo(ObjectInfoBean newObjectInfo)
    {
        objectInfo = newObjectInfo;
    }
    
    public ObjectInfoBean getObjectInfo()
    {
        return objectInfo;
    }
    
    public String getFolderId()
    {
        return objectInfo!=null ? objectInfo.getFolderId() : "";
    }

    public List getPathList()
    {
        return objectInfo!=null ? objectInfo.getPathList() : null;
    }
    
    public String getCreator()
    {
        return objectInfo!=null ? objectInfo.getRelatedBy() : "";
    }
    
    public Date getCreationDate()
    {
        return objectInfo!=null ? objectInfo.getRelationDate() : null;
    }
    
    /**
     * True when any one of the file, folder or mail flags is set; for example, a row built from a
     * MailObjectClientBean answers true even if setIsFile was never called.
     */
    public boolean getIsClientExecute()
    {
        return getIsFile() || isFolder() || getIsMailObject();
    }
}
