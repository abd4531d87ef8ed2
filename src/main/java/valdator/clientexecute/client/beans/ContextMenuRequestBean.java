/*
 * Asks for a context menu, naming the selected objects, the folder they are in, and whether the
 * selection is a folder or a file.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Selected objects and folder for which the context menu is asked.
 */
public class ContextMenuRequestBean extends DynaGenericRequestBean {

    private ObjectLookupBean[] objects;
    private ObjectLookupBean folder;
    /**
     * isFolder and isFile are independent flags that both default to false; nothing here stops
     * both from being set.
     */
    private boolean isFolder;
    private boolean isFile;

    public ObjectLookupBean[] getObjects() {
        return objects;
    }

    public void setObjects(ObjectLookupBean[] objects) {
        this.objects = objects;
    }

    public ObjectLookupBean getFolder() {
        return folder;
    }

    public void setFolder(ObjectLookupBean folder) {
        this.folder = folder;
    }

    /**
     * The getIs prefix means bean tools see the property as "isFolder", not "folder".
     */
    public boolean getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public boolean getIsFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }
}
