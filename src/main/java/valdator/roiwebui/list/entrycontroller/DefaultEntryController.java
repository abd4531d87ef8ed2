/*
 * Turns one list item into the entry bean a folder list row is drawn from. fillEntryBean takes an
 * empty bean from createEntryBean, the hook that subclasses override to supply their own bean
 * class, and then writes the common values into it, so every subclass bean carries them without
 * code of its own.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * Entry of a folder list: id, folder flag, display name, description and change date of the object.
 */
public class DefaultEntryController implements ListEntryControllerInterface {
    public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
        // The cast throws ClassCastException for any other kind of item, so callers must handle
        // other kinds before delegating here.
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) object;
        DefaultEntryBean entryBean = createEntryBean(object);
        entryBean.setId(globalObject.getId().toString());
        entryBean.setIsFolder(globalObject instanceof FolderObjectClientBean);
        entryBean.setName(new WebHelper().getObjectDisplayName(webContext, globalObject));
        entryBean.setIsNameFilled(true);
        String description = globalObject.getDescription();
        // A missing description becomes the empty string, so the row never shows null.
        entryBean.setDescription(description == null ? "" : description);
        entryBean.setDate(globalObject.getUpdateDate());
        return entryBean;
    }

    /** The entry bean of the list's kind for the object. */
    protected DefaultEntryBean createEntryBean(Object object) {
        return new DefaultEntryBean(object);
    }
}
