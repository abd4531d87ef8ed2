package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListActionForm;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

/** Load steps of the lists that show the content of a folder. */
public class DefaultFileListLoadHelper extends BaseListLoadHelper {
    public DefaultFileListLoadHelper(WebContext webContext, HttpServletRequest request) {
        super(webContext, request);
    }

    /** The folder of the list form. */
    public FolderObjectClientBean getFolderObject(SessionController sessionController, DefaultFileListActionForm listForm)
            throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Handles the parent folder of the shown folder for the list form. */
    public void handleParentFolder(SessionController sessionController, DefaultFileListActionForm listForm,
            FolderObjectClientBean folder) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** One item container per item of the folder; an empty array for an empty folder. */
    public DefaultFileListItemContainer[] getItemContainerFromFolder(SessionController sessionController,
            FolderObjectClientBean folder, String displayIdentifier) throws Exception {
        GlobalObjectClientBean[] items = folder.getItems();
        if (items == null) {
            return new DefaultFileListItemContainer[0];
        }
        DefaultFileListItemContainer[] itemContainer = new DefaultFileListItemContainer[items.length];
        for (int i = 0; i < items.length; i++) {
            itemContainer[i] = new DefaultFileListItemContainer(items[i], folder, displayIdentifier);
        }
        return itemContainer;
    }

    /** Moves the folders before the other entries, keeping the order within both. */
    public void sortFolderList(BaseListActionForm listForm) {
        ArrayList itemList = listForm.getItemList();
        if (itemList == null) {
            return;
        }
        Collections.sort(itemList, new Comparator() {
            public int compare(Object o1, Object o2) {
                boolean f1 = ((ListEntryBean) o1).getObject() instanceof FolderObjectClientBean;
                boolean f2 = ((ListEntryBean) o2).getObject() instanceof FolderObjectClientBean;
                return f1 == f2 ? 0 : (f1 ? -1 : 1);
            }
        });
    }

    /** Finds the start position of the list page for the list form. */
    public void findStartPosition(DefaultFileListActionForm listForm) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
