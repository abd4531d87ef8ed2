/*
 * Serves a Struts request that shows the contents of an organisation folder as a sortable, paged
 * list. After the session check, execute loads the folder through DefaultFileListLoadHelper and
 * lets the helper build the item containers straight from it. Those containers become the form's
 * item list. createFileListHeader supplies the column headers, and the list is then sorted, paged
 * from the requested start position, given menus and forwarded to the organisation view. The
 * folder is used as a plain FolderObjectClientBean with no cast, and no entry is given a parent
 * object.
 */
package valdator.desk4web.address.list.actions;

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
 * Each request keeps its helper, forms and folder in local variables; the action has no fields of
 * its own.
 */
public class D4wAddressOrganisationListLoadAction extends BaseListLoadAction
{
  /* (non-Javadoc)
   * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    BaseListActionForm listForm = null;
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward from the timeout check skips all loading and is returned unchanged.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        SessionController sessionController = login.getSessionController();

        // The cast throws on a form of another type, as Integer.parseInt does on a non-numeric
        // start position; both failures end in the catch block with a null forward.
        DefaultFileListHolderActionForm listHolderActionForm = (DefaultFileListHolderActionForm)form;
        
        // Without a navigation start position the list begins at position 0.
        int startPos = 0;
        
        if (listHolderActionForm.getNavigateStartPos() != null)
          startPos = Integer.parseInt(listHolderActionForm.getNavigateStartPos());
        
        // create LoadHelper
        DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
        
        // get setting from session action form
        listForm = listHelper.getSessionActionForm(request, new DefaultFileListActionForm(), form);
 
        // Same object as listForm, seen as a file-list form; the incoming form is not used after
        // this point.
        DefaultFileListActionForm fileListForm = (DefaultFileListActionForm)listForm;
        
        // get the folder from database
        FolderObjectClientBean folder = listHelper.getFolderObject(sessionController,fileListForm);
        
        // handle parent folder
        listHelper.handleParentFolder(sessionController,fileListForm,folder);
        
        // get item container from folder
        DefaultFileListItemContainer[] itemContainer = listHelper.getItemContainerFromFolder(sessionController, folder, fileListForm.getDisplayIdentifier());

        // generate path navigation
        PathHelper pathHelper = new PathHelper();
        // Path navigation comes from the form's chain id and start folder id plus the loaded
        // folder.
        ArrayList naviList = pathHelper.generatePathNavigation(fileListForm.getChainId(), sessionController, folder, request, fileListForm.getStartFolderId());
        fileListForm.setPathNavigation(naviList);
        
        // get item list
        ArrayList itemList = listHelper.getItemList(fileListForm.getChainId(),(ListItemContainer[])itemContainer,0);
        
        // set list in form
        fileListForm.setItemList(itemList);
        
        // get file list header
        listForm.setListHeader(this.createFileListHeader(listForm));
        
        // Placed after the header with its default "name" sort attribute is on the form and before
        // both sorts.
        reSetSortAttribute(listForm, sessionController);

        // sort list
        listHelper.sortList(listForm);

        // sort folder list
        listHelper.sortFolderList(listForm);        
                
        
        // Taken after sorting, and a null list counts as zero; with start position 40 and 12
        // items, createListNavigation receives 40 and 12.
        int subItemsCount;
        
        if (itemList == null)
          subItemsCount = 0;
        else
          subItemsCount = itemList.size();
        
        // create list navigation bar
        listHelper.createListNavigation(startPos,subItemsCount,listForm);
        
        // find startPosition
        listHelper.findStartPosition(fileListForm);
        
        // create pullDownMenu
        listHelper.createPullDownMenu(request,listForm,folder.getAreaName(),folder);
        
        // create toolbarMenu
        listHelper.createToolbarMenu(request,listForm,folder.getAreaName(),folder);
        
        // set loadAction
        listForm.setLoadAction("d4wAddressOrganisationListLoadAction");
        
        // Reached only when the session check passed; Struts findForward gives null if no forward
        // of this name is configured.
        actionForward = mapping.findForward("showD4wAddressOrganisationList");
      }

      return actionForward;
    }
    catch (Exception e)
    {
      // Failures are only printed to standard error; the null forward tells Struts that no forward
      // follows.
      e.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Builds a new header on each call. Name is the default sort attribute and the only column given
   * in percent ("40%"). The others use fixed strings such as "200", "400", "50" and "100". Name
   * and date are the only columns whose last argument is true.
   */
  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
  {
    // create header bean
    ListHeaderBean headerBean = new ListHeaderBean();
    
    // create list to store title beans
    ArrayList alH = new ArrayList(); 
    
    // create title bean
    ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean,"name","valdator.d4w.address.list.header.Name",true,"40%","left",true);
    
    // set name as default sort attribute
    headerBean.setSortAttribute("name");
    
    // add name title to list
    alH.add(headerTitle);
    
    // Anything this helper adds to alH falls between the name column and the telephone column,
    // because it runs right after name is added.
    BaseListLoadHelper.createAdminListRows(listForm,alH,headerBean);
    
    // create telephone title
    alH.add(new ListHeaderTitleBean(headerBean,"telephone","valdator.d4w.address.list.header.Telephone",true,"200","left",false));
    
    // create mobile telephone title
    alH.add(new ListHeaderTitleBean(headerBean,"mobile","valdator.d4w.address.list.header.Mobile",true,"200","left",false));
    
    // create email title
    alH.add(new ListHeaderTitleBean(headerBean,"email","valdator.d4w.address.list.header.Email",true,"200","left",false));
    
    // create jobtitle title
    alH.add(new ListHeaderTitleBean(headerBean,"jobtitle","valdator.d4w.address.list.header.Jobtitle",true,"200","left",false));
    
    // create street title
    alH.add(new ListHeaderTitleBean(headerBean,"street","valdator.d4w.address.list.header.Street",true,"200","left",false));
    
    // create ZIP title
    alH.add(new ListHeaderTitleBean(headerBean,"zip","valdator.d4w.address.list.header.Zip",true,"200","left",false));

    // create city title
    alH.add(new ListHeaderTitleBean(headerBean,"city","valdator.d4w.address.list.header.City",true,"200","left",false));

    // create country title
    alH.add(new ListHeaderTitleBean(headerBean,"country","valdator.d4w.address.list.header.Country",true,"200","left",false));

    // create description title
    alH.add(new ListHeaderTitleBean(headerBean,"description","valdator.d4w.address.list.header.Description",true,"400","left",false));

    // create linkSubject title
    alH.add(new ListHeaderTitleBean(headerBean,"linkSubject","valdator.d4w.address.list.header.Link",true,"50","left",false));
    
    // create date title
    alH.add(new ListHeaderTitleBean(headerBean,"date","valdator.d4w.address.list.header.Date",true,"100","left",true));
    
    // set header title array
    headerBean.setHeaderTitleBeans(alH);
    
    // Returned without being attached; execute stores it on the form.
    return headerBean;
  }
}
