/*
 * Builds the project time folder list page for a Struts request. Once the login's session-timeout
 * check passes, a DefaultFileListLoadHelper resolves the list form and the current folder and
 * reads the folder's items. It then fills the form with path navigation, list items, a column
 * header, sorting, paging, and pull-down and toolbar menus, and forwards to the list page.
 * createFileListHeader defines the columns: name is the default sort column, and the helper's
 * admin columns come right after it. Any exception along the way is printed to standard error, and
 * the action returns null instead of a forward.
 */
package valdator.desk4web.projecttime.list.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListHolderActionForm;
import valdator.roiwebui.list.actions.BaseListLoadAction;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * D4wProjectTime-FolderList load action
 * 
 */
public class D4wProjectTimeFolderListLoadAction extends BaseListLoadAction
{

  public D4wProjectTimeFolderListLoadAction()
  {
    super();
  }

  /**
   * execute
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    BaseListActionForm listForm = null;
    try
    {
      ActionForward actionForward = null;
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward here means the session check did not pass. It is returned unchanged and
      // none of the list is built.
      actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
        DefaultFileListHolderActionForm listHolderActionForm = (DefaultFileListHolderActionForm) form;
        int startPos = 0;
        if (listHolderActionForm.getNavigateStartPos() != null)
        { // NavigateStartPos
          // The start position arrives as text. A value that is not an integer throws
          // NumberFormatException, which the outer catch turns into a null return. With no value,
          // paging starts at 0.
          startPos = Integer.parseInt(listHolderActionForm.getNavigateStartPos());
        }
        DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
        // The helper supplies the list form from a fresh DefaultFileListActionForm and the
        // submitted form. The result is cast to DefaultFileListActionForm on the next line, so the
        // helper must return that type.
        listForm = (BaseListActionForm) listHelper.getSessionActionForm(request, new DefaultFileListActionForm(), form);
        DefaultFileListActionForm fileListForm = (DefaultFileListActionForm) listForm;
        // The folder found here drives the rest of the method: its contents become the items, it
        // anchors the path navigation, and its area name selects the pull-down and toolbar menus.
        FolderObjectClientBean folder = listHelper.getFolderObject(sessionController, fileListForm);
        listHelper.handleParentFolder(sessionController, fileListForm, folder);
        // Items are read using the form's display identifier. They are turned into list rows only
        // further down, after the path navigation has been set on the form.
        DefaultFileListItemContainer[] itemContainer = listHelper.getItemContainerFromFolder(sessionController, folder,
            fileListForm.getDisplayIdentifier());
        // set the path navigation on the list form
        PathHelper pathHelper = new PathHelper();
        ArrayList naviList = pathHelper.generatePathNavigation(fileListForm.getChainId(), sessionController, folder,
            request, fileListForm.getStartFolderId());
        fileListForm.setPathNavigation(naviList);
        // get the list items
        ArrayList itemList = listHelper.getItemList(fileListForm.getChainId(), itemContainer, 0);
        fileListForm.setItemList(itemList);
        listForm.setListHeader(createFileListHeader(listForm));
        // set no Sort order for new list
        reSetSortAttribute(listForm, sessionController);
        // sort the list
        listHelper.sortList(listForm);
        // sort the folder list
        listHelper.sortFolderList(listForm);
        // Set the list navigation
        int subItemsCount = (itemList == null) ? 0 : itemList.size();
        // A null item list counts as zero items, so paging is built for an empty list instead of
        // failing on the size call.
        listHelper.createListNavigation(startPos, subItemsCount, listForm);
        // find the current start position
        listHelper.findStartPosition(fileListForm);
        // create the pull down menu
        listHelper.createPullDownMenu(request, listForm, folder.getAreaName(), folder);
        // create the toolbar menu
        listHelper.createToolbarMenu(request, listForm, folder.getAreaName(), folder);
        // End of init
        listForm.setLoadAction("d4wProjectTimeFolderListLoadAction");
        // Action is loaded successful, please forward to the jsp-file
        actionForward = mapping.findForward("showD4wProjectTimeFolderList");
      }
      // else goto login screen
      return actionForward;
    }
    catch (Exception e)
    {
      // Every failure ends here, including a non-numeric start position, a form of the wrong type
      // or a helper error. The stack trace goes to standard error and null is returned rather than
      // a forward.
      e.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * create header for filelist
   */
  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
  {
    // create the header titles for the project time list
    ListHeaderBean headerBean = new ListHeaderBean();
    // Titles are collected in display order: name first, then whatever admin columns the helper
    // adds, then the project time columns from status to date.
    ArrayList alH = new ArrayList();
    // name
    ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "name",
        "valdator.d4w.projecttime.list.header.ProjectName", true, "20%", "left", true);
    // Name becomes the header's sort attribute. The other titles are created with the same
    // sortable flag but are not the default sort.
    headerBean.setSortAttribute("name");
    alH.add(headerTitle);

    // add the admin rows
    BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);

    // status
    alH.add(new ListHeaderTitleBean(headerBean, "status", "valdator.d4w.projecttime.list.header.Status", true, "100",
        "left", false));
    // hours of work
    alH.add(new ListHeaderTitleBean(headerBean, "hoursOfWork", "valdator.d4w.projecttime.list.header.HoursOfWork", true,
        "100", "left", false));
    // workDate
    alH.add(new ListHeaderTitleBean(headerBean, "workDate", "valdator.d4w.projecttime.list.header.WorkDate", true, "100",
        "left", false));
    // workClassification
    alH.add(new ListHeaderTitleBean(headerBean, "workClassification",
        "valdator.d4w.projecttime.list.header.WorkClassification", true, "100", "left", false));
    // workman
    alH.add(new ListHeaderTitleBean(headerBean, "workman", "valdator.d4w.projecttime.list.header.Workman", true, "100",
        "left", false));
    // workmanCompany
    alH.add(new ListHeaderTitleBean(headerBean, "workmanCompany", "valdator.d4w.projecttime.list.header.WorkmanCompany",
        true, "100", "left", false));
    // customerName
    alH.add(new ListHeaderTitleBean(headerBean, "customerName", "valdator.d4w.projecttime.list.header.CustomerName", true,
        "100", "left", false));
    // activityType
    alH.add(new ListHeaderTitleBean(headerBean, "activityType", "valdator.d4w.projecttime.list.header.ActivityType", true,
        "100", "left", false));
    // payScale
    alH.add(new ListHeaderTitleBean(headerBean, "payScale", "valdator.d4w.projecttime.list.header.PayScale", true, "50",
        "left", false));
    // workSkill
    alH.add(new ListHeaderTitleBean(headerBean, "workSkill", "valdator.d4w.projecttime.list.header.WorkSkill", true, "100",
        "left", false));
    // travelTime
    alH.add(new ListHeaderTitleBean(headerBean, "travelTime", "valdator.d4w.projecttime.list.header.TravelTime", true,
        "100", "left", true));
    // travelRange
    alH.add(new ListHeaderTitleBean(headerBean, "travelRange", "valdator.d4w.projecttime.list.header.TravelRange", true,
        "100", "left", true));
    // date
    alH.add(new ListHeaderTitleBean(headerBean, "date", "valdator.d4w.projecttime.list.header.Date", true, "100", "left",
        true));

    // The assembled title list is set on the new header bean, which execute then attaches to the
    // list form.
    headerBean.setHeaderTitleBeans(alH);
    return headerBean;
  }
}
