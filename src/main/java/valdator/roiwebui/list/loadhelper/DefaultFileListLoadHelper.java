/*
 * Adds the folder steps of a list load to BaseListLoadHelper. The shown object is resolved from
 * the form's folder id or from the chain that PathHolder keeps, the chain is then fitted to that
 * object, and its children are wrapped in item containers for getItemList. After sortList, folders
 * can be moved ahead, and the start position can be aligned to its page.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListActionForm;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/** Load steps of the lists that show the content of a folder. */
public class DefaultFileListLoadHelper extends BaseListLoadHelper {
    public DefaultFileListLoadHelper(WebContext webContext, HttpServletRequest request) {
        super(webContext, request);
    }

    /**
     * The folder of the list form: its folder id, else the last folder of its chain, else its start
     * folder; null when none is set.
     */
    public FolderObjectClientBean getFolderObject(SessionController sessionController, DefaultFileListActionForm listForm)
            throws Exception {
        // The cast throws ClassCastException for any resolved object that is not a
        // FolderObjectClientBean.
        return (FolderObjectClientBean) getListObject(sessionController, listForm);
    }

    /** The object whose items the list form shows (a folder, a group or a role), found as getFolderObject finds it. */
    public GlobalObjectClientBean getListObject(SessionController sessionController, DefaultFileListActionForm listForm)
            throws Exception {
        String folderId = listForm.getFolderId();
        if (folderId == null || folderId.length() == 0) {
            Vector chain = PathHolder.getInstance(request).getChainIdsFromChainId(listForm.getChainId());
            folderId = chain == null || chain.isEmpty() ? listForm.getStartFolderId() : (String) chain.lastElement();
        }
        // Null and empty ids both mean no object, so callers must handle a null result.
        if (folderId == null || folderId.length() == 0) {
            return null;
        }
        // new Long throws NumberFormatException for an id that is not a number.
        return sessionController.getGlobalObjectById(new Long(folderId));
    }

    /**
     * Fits the form's chain to the shown folder: a chain that holds the folder is cut after it, a
     * chain that ends with a parent of the folder gets the folder added, else the folder starts a
     * new chain. The start folder is kept when it is in the chain, else the chain's first folder.
     */
    public void handleParentFolder(SessionController sessionController, DefaultFileListActionForm listForm,
            GlobalObjectClientBean folder) throws Exception {
        // Ids are compared as strings throughout, matching the String elements the chain holds.
        String folderId = String.valueOf(folder.getId());
        PathHolder pathHolder = PathHolder.getInstance(request);
        Vector chain = pathHolder.getChainIdsFromChainId(listForm.getChainId());
        Vector newChain = new Vector();
        // With chain 1,5,9: folder 5 gives 1,5; a folder 12 whose parents include 9 gives
        // 1,5,9,12; any other folder gives just that folder.
        if (chain != null && chain.contains(folderId)) {
            newChain.addAll(chain.subList(0, chain.indexOf(folderId) + 1));
        } else if (chain != null && !chain.isEmpty() && isParent(folder, (String) chain.lastElement())) {
            newChain.addAll(chain);
            newChain.addElement(folderId);
        } else {
            newChain.addElement(folderId);
        }
        listForm.setChainId(pathHolder.getPathChainId(newChain));
        listForm.setFolderId(folderId);
        // The new chain always holds at least the folder, so firstElement cannot fail here.
        if (listForm.getStartFolderId() == null || !newChain.contains(listForm.getStartFolderId())) {
            listForm.setStartFolderId((String) newChain.firstElement());
        }
    }

    private boolean isParent(GlobalObjectClientBean folder, String parentId) throws Exception {
        FolderObjectClientBean[] parents = folder.getParents();
        // A null parents array counts as having no parents.
        for (int i = 0; parents != null && i < parents.length; i++) {
            if (String.valueOf(parents[i].getId()).equals(parentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One item container per item of the folder, per direct member of a group, per access control
     * entry of a role; an empty array for an empty folder.
     */
    public DefaultFileListItemContainer[] getItemContainerFromFolder(SessionController sessionController,
            GlobalObjectClientBean folder, String displayIdentifier) throws Exception {
        Object[] items;
        // Groups and roles are tested before the folder cast, so any other object reaching the
        // last branch must be a FolderObjectClientBean.
        if (folder instanceof DirectoryGroupObjectClientBean) {
            items = ((DirectoryGroupObjectClientBean) folder).getDirectMembers();
        } else if (folder instanceof AccessControlListObjectClientBean) {
            items = ((AccessControlListObjectClientBean) folder).getAccessControlEntries();
        } else {
            items = ((FolderObjectClientBean) folder).getItems();
        }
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
        // Relies on the stability of Collections.sort: running sortList first and this second
        // yields folders first, with each group in the sorted order.
        Collections.sort(itemList, new Comparator() {
            public int compare(Object o1, Object o2) {
                boolean f1 = ((ListEntryBean) o1).getObject() instanceof FolderObjectClientBean;
                boolean f2 = ((ListEntryBean) o2).getObject() instanceof FolderObjectClientBean;
                return f1 == f2 ? 0 : (f1 ? -1 : 1);
            }
        });
    }

    /** Moves the start position of the list form to the first entry of its page. */
    public void findStartPosition(DefaultFileListActionForm listForm) throws Exception {
        int pageSize = listForm.getPageSize();
        // A page size of zero or less leaves the positions unchanged and avoids a division by
        // zero.
        if (pageSize <= 0) {
            return;
        }
        // Integer division rounds down to the page start: position 27 at page size 10 gives 20,
        // shown up to the smaller of 30 and itemCount.
        int startPos = (listForm.getNavigateStartPos() / pageSize) * pageSize;
        listForm.setNavigateStartPos(startPos);
        listForm.setNavigateEndPos(Math.min(startPos + pageSize, listForm.getItemCount()));
    }
}
