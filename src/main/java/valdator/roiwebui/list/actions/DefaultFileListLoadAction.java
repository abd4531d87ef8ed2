/*
 * Loads one folder's contents for display within a single Struts request. execute checks the
 * session and resolves the folder through DefaultFileListLoadHelper against the session list form.
 * It then builds items, breadcrumb, header, sort, page window and menus in that order, and
 * forwards. The two header builders differ in their columns for plain folders on one side and
 * groups or roles on the other. The session list form is the shared state: it carries the sort
 * choice and the start folder from one request to the next.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListHolderActionForm;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action of the default folder list: the items of the folder (folderId, else the last
 * folder of chainId, else startFolderId), folders first, into the session list form, and forwards
 * to "showDefaultFileList"; without a folder the form's list is emptied. A group lists its direct
 * members, a role (ACL) its access control entries.
 */
public class DefaultFileListLoadAction extends BaseListLoadAction
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward means the session timed out; it is returned before any form or
            // repository access.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null) {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            DefaultFileListHolderActionForm holderForm = (DefaultFileListHolderActionForm) form;
            // An absent navigateStartPos means the first page, position 0.
            int startPos = 0;
            if (holderForm.getNavigateStartPos() != null) {
                startPos = Integer.parseInt(holderForm.getNavigateStartPos());
            }
            DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
            // The list form is the one the helper looks up for this session, given a fresh
            // DefaultFileListActionForm and the request form, so the values set below stay for
            // later requests.
            DefaultFileListActionForm listForm = (DefaultFileListActionForm) listHelper.getSessionActionForm(request,
                    new DefaultFileListActionForm(), form);

            // The helper chooses the folder from the list form; null means no folder could be
            // resolved.
            GlobalObjectClientBean folder = listHelper.getListObject(sessionController, listForm);
            if (folder == null) {
                // Only items and breadcrumb are cleared; the header, navigation and menus keep
                // what the form held before.
                listForm.setItemList(new ArrayList());
                listForm.setPathNavigation(new ArrayList());
                return mapping.findForward("showDefaultFileList");
            }
            listHelper.handleParentFolder(sessionController, listForm, folder);
            DefaultFileListItemContainer[] itemContainer = listHelper.getItemContainerFromFolder(sessionController, folder,
                    listForm.getDisplayIdentifier());
            // The breadcrumb is rebuilt on every load from the chain id, the folder and the form's
            // start folder.
            listForm.setPathNavigation(new PathHelper().generatePathNavigation(listForm.getChainId(), sessionController, folder,
                    request, listForm.getStartFolderId()));
            ArrayList itemList = listHelper.getItemList(listForm.getChainId(), (ListItemContainer[]) itemContainer, 0);
            listForm.setItemList(itemList);
            // Groups and roles get the two-column member header, and any other folder gets the
            // file header with admin columns. The header is new on each load, so its sort
            // attribute is back to "name" at this point.
            listForm.setListHeader(folder instanceof DirectoryGroupObjectClientBean || folder instanceof AccessControlListObjectClientBean
                    ? createMemberListHeader() : createFileListHeader(listForm));
            // Must follow setListHeader and precede sortList: it moves the user's stored sort into
            // the fresh header, or stores "name" in the form on the first load.
            reSetSortAttribute(listForm, sessionController);
            listHelper.sortList(listForm);
            listHelper.sortFolderList(listForm);
            // Page navigation takes the requested start and the full item count, after sorting, so
            // the pages follow the sorted order.
            listHelper.createListNavigation(startPos, itemList.size(), listForm);
            listHelper.findStartPosition(listForm);
            listHelper.createPullDownMenu(request, listForm, folder.getAreaName(), folder);
            listHelper.createToolbarMenu(request, listForm, folder.getAreaName(), folder);
            listForm.setLoadAction("defaultFileListLoadAction");
            return mapping.findForward("showDefaultFileList");
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /** Columns name (default sort), the admin columns, description and date. */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
    {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
        alH.add(new ListHeaderTitleBean(headerBean, "name", "valdator.roiwebui.list.header.Name", true, "40%", "left", true));
        // Name is the default sort that reSetSortAttribute falls back to when the form holds none.
        headerBean.setSortAttribute("name");
        // Admin columns, if the helper adds any, sit between name and description, because the
        // columns are shown in the order they are added.
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
        alH.add(new ListHeaderTitleBean(headerBean, "description", "valdator.roiwebui.list.header.Description", true, "40%", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "date", "valdator.roiwebui.list.header.Date", true, "20%", "left", true));
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }

    /** Columns of a group's members or a role's entries: name (default sort) and type. */
    protected ListHeaderBean createMemberListHeader()
    {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
        // Widths of 60% and 40% fill the row, against 40/40/20 for the file header.
        alH.add(new ListHeaderTitleBean(headerBean, "name", "valdator.roiwebui.list.header.Name", true, "60%", "left", true));
        headerBean.setSortAttribute("name");
        alH.add(new ListHeaderTitleBean(headerBean, "attribute(type)", "valdator.roiwebui.list.header.Type", false, "40%", "left", false));
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }
}
