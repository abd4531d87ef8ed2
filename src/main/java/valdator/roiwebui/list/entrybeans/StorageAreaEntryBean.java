/*
 * Reads path, start folder id and folder id from an attached PathInfoBean on each call, giving ""
 * when none is attached. There is no getter for that bean and no setter for the three values.
 */
package valdator.roiwebui.list.entrybeans;

import valdator.roiwebui.common.PathInfoBean;

public class StorageAreaEntryBean extends DefaultEntryBean
{
    private PathInfoBean pathInfoBean = null;

    
    public StorageAreaEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public void setPathInfoBean(PathInfoBean newPathInfoBean)
    {
        pathInfoBean = newPathInfoBean;
    }
    
    public String getPath()
    {
        return pathInfoBean!=null ? pathInfoBean.getPath() : "";
    }

    public String getStartFolderId()
    {
        return pathInfoBean!=null ? pathInfoBean.getStartFolderId() : "";
    }
    
    public String getFolderId()
    {
        return pathInfoBean!=null ? pathInfoBean.getFolderId() : "";
    }
}
