/*
 * Serves a Struts request that shows the contents of a mailing-list folder as a sortable, paged
 * list. After the session check, execute loads the folder through DefaultFileListLoadHelper, wraps
 * each of its list items in a DefaultFileListItemContainer, and turns these into the form's item
 * list. It then links every export entry back to the folder. createFileListHeader supplies the
 * column headers, and the list is then sorted, paged from the requested start position, given
 * menus and forwarded to the mailing-list view. The form returned by getSessionActionForm carries
 * all of this state to the view.
 */
package valdator.desk4web.address.list.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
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
 * Each request builds its own helper, forms and containers in local variables; the action keeps no
 * fields of its own.
 */
public class D4wAddressMailingListListLoadAction extends BaseListLoadAction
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
      // A non-null forward from the timeout check is returned unchanged at the end and skips all
      // loading below.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        SessionController sessionController = login.getSessionController();

        // The cast throws on a form of another type, and Integer.parseInt throws on a start
        // position that is not a number; the catch block turns either failure into a null forward.
        DefaultFileListHolderActionForm listHolderActionForm = (DefaultFileListHolderActionForm)form;
        
        // With no navigation start position the list starts at position 0.
        int startPos = 0;
        
        if (listHolderActionForm.getNavigateStartPos() != null)
          startPos = Integer.parseInt(listHolderActionForm.getNavigateStartPos());
        
        // create LoadHelper
        DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
        
        // get setting from session action form
        listForm = listHelper.getSessionActionForm(request, new DefaultFileListActionForm(), form);
        
        // listForm and fileListForm are the same object seen through two types; all later reads
        // and writes go to this form, not to the incoming one.
        DefaultFileListActionForm fileListForm = (DefaultFileListActionForm)listForm;
        
        // get the folder from database
        D4wAddressMailingListClientBean folder = (D4wAddressMailingListClientBean)listHelper.getFolderObject(sessionController,fileListForm);
        
        // handle parent folder
        listHelper.handleParentFolder(sessionController,fileListForm,folder);
        
        // The cast on the line above requires a mailing-list bean; any other folder type throws
        // and ends in the catch block.
        GlobalObjectClientBean[] subItems = folder.getListItems();
        
        // Stays null when the folder returns no item array, and is then passed to getItemList as
        // null.
        DefaultFileListItemContainer[] itemContainer = null;
        
        // get item container from the mailing list items
        if (subItems != null)
        {
          // create new item container
          int len = subItems.length;
          // One container per item, in the items' order, each given the folder and the form's
          // display identifier; for example, three items fill slots 0 to 2.
          itemContainer = new DefaultFileListItemContainer[len];
          for (int i = 0; i < len; i++)
            itemContainer[i] = new DefaultFileListItemContainer(subItems[i], folder, fileListForm.getDisplayIdentifier());
        }
        

        // generate path navigation
        PathHelper pathHelper = new PathHelper();
        // Built from the form's chain id and start folder id together with the loaded folder.
        ArrayList naviList = pathHelper.generatePathNavigation(fileListForm.getChainId(), sessionController, folder, request, fileListForm.getStartFolderId());
        fileListForm.setPathNavigation(naviList);
        
        // get item list
        ArrayList itemList = listHelper.getItemList(fileListForm.getChainId(),(ListItemContainer[])itemContainer,0);
        
        // set the current folder as parent object of the export entries
        
        int len = itemList.size();
    	
    	// Only export entry beans get the folder as their parent object; any other entry type in
    	// the list is left untouched.
    	for (int i=0;i<len;i++)
    	{
    		Object entryBean = itemList.get(i);
    		if (entryBean instanceof D4wAddressExportEntryBean)
    		{
    			((D4wAddressExportEntryBean)entryBean).setParentObject(folder);
    		}
    	}
        
        // set list in form
        fileListForm.setItemList(itemList);
        
        // get file list header
        listForm.setListHeader(this.createFileListHeader(listForm));
        
        // Runs after the header with its default "name" sort attribute is on the form and before
        // both sorts.
        reSetSortAttribute(listForm, sessionController);
        
        // sort list
        listHelper.sortList(listForm);

        // sort folder list
        listHelper.sortFolderList(listForm);
        
        // Counted after sorting, and a null list counts as zero; with start position 20 and 25
        // items, createListNavigation receives 20 and 25.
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
        listForm.setLoadAction("d4wAddressMailingListListLoadAction");
        
        // Only reached when the session check passed; Struts findForward returns null when no
        // forward of this name is configured.
        actionForward = mapping.findForward("showD4wAddressMailingListList");
      }

      return actionForward;
    }
    catch (Exception e)
    {
      // Any failure is only printed to standard error; the null forward tells Struts that no
      // forward follows.
      e.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Builds a new header on each call, with "name" as the default sort attribute. Widths are
   * strings, mostly percentages, except ZIP, which is "50".
   */
  protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
  {
    // create header bean
    ListHeaderBean headerBean = new ListHeaderBean();
    
    // create list to store title beans
    ArrayList alH = new ArrayList(); 
    
    // create title bean
    ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean,"name","valdator.d4w.address.list.header.Name",true,"20%","left",true);
    
    // set name as default sort attribute
    headerBean.setSortAttribute("name");
    
    // add name title to list
    alH.add(headerTitle);
    
    // Called after the name column is added, so anything this helper puts into alH lands after the
    // name column and before the address book column.
    BaseListLoadHelper.createAdminListRows(listForm,alH,headerBean);

    // create address book title
    alH.add(new ListHeaderTitleBean(headerBean,"addressbook","valdator.d4w.address.list.header.Addressbook",true,"15%","left",false));

    // create organisation title
    alH.add(new ListHeaderTitleBean(headerBean,"organisation","valdator.d4w.address.list.header.Organisation",true,"15%","left",false));
    
    // create department title
    alH.add(new ListHeaderTitleBean(headerBean,"department","valdator.d4w.address.list.header.Department",true,"15%","left",false));
    
    // create email title
    alH.add(new ListHeaderTitleBean(headerBean,"email","valdator.d4w.address.list.header.Email",true,"20%","left",false));
    
    // create street title
    alH.add(new ListHeaderTitleBean(headerBean,"street","valdator.d4w.address.list.header.Street",true,"20%","left",false));
    
    // create ZIP title
    alH.add(new ListHeaderTitleBean(headerBean,"zip","valdator.d4w.address.list.header.Zip",true,"50","left",false));

    // create city title
    alH.add(new ListHeaderTitleBean(headerBean,"city","valdator.d4w.address.list.header.City",true,"20%","left",false));
    
    // set header title array
    headerBean.setHeaderTitleBeans(alH);
    
    // The header is returned unattached; execute sets it on the form.
    return headerBean;
  }
}
