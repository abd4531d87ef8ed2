/*
 * Builds the version object list page for a Struts request. It first checks the login session; if
 * that check returns no forward, it loads the list form through VersionObjectListLoadHelper and
 * fills it with items, a column header, sort order, navigation and menus, then forwards to
 * "showResult". If the session check returns a forward, that forward is returned and nothing is
 * loaded. Any exception is printed and the method returns null.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.VersionObjectListActionForm;
import valdator.roiwebui.list.actionforms.VersionObjectListHolderActionForm;
import valdator.roiwebui.list.common.VersionObjectItemContainer;
import valdator.roiwebui.list.loadhelper.VersionObjectListLoadHelper;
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

public class VersionObjectListLoadAction extends BaseListLoadAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A null forward means the session is still valid and the list is loaded; a non-null
			// forward is returned as is at the end.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);

            BaseListActionForm listForm = null;
            
			if (actionForward == null) {
				
				SessionController sessionController = login.getSessionController();
				BaseListHolderActionForm holderForm = (BaseListHolderActionForm)form;
				
				// The start position defaults to 0 when the form carries none. A non-numeric value
				// makes parseInt throw, which ends in the catch block and a null return.
				int startPos = 0;
				if (holderForm.getNavigateStartPos() != null) {
					startPos = Integer.parseInt(holderForm.getNavigateStartPos());
				}

				VersionObjectListHolderActionForm listHolderActionForm = 
					(VersionObjectListHolderActionForm)form;

				VersionObjectListLoadHelper listHelper = 
					new VersionObjectListLoadHelper(WebContext.getInstance(request), request);
				// The rest of the method works on the form the helper returns, and the next line
				// casts it, so it must be a VersionObjectListActionForm.
				listForm = listHelper.getSessionActionForm(request, 
														   new VersionObjectListActionForm(),	
														   form);
				
				VersionObjectListActionForm versionObjectListForm = (VersionObjectListActionForm)listForm;

				VersionObjectItemContainer[] itemContainer = listHelper.getItemContainer(listForm);
				// Rows are built from the form's chain id and the item containers taken from the
				// same form.
				ArrayList itemList = listHelper.getItemList(versionObjectListForm.getChainId(), itemContainer, 0);
				
				listForm.setItemList( itemList );
				// The header is in place before the sort steps run; its default sort attribute is
				// "modul" (see createFileListHeader).
				listForm.setListHeader(createFileListHeader(listForm));
				
				reSetSortAttribute(listForm, sessionController);
				listHelper.sortList(listForm);

                // A null item list counts as 0 entries, so navigation is still created for an
                // empty result.
                int subItemsCount = (itemList == null) ? 0 : itemList.size();
                listHelper.createListNavigation(startPos, subItemsCount, listForm);
                listHelper.createPullDownMenu(request, listForm, "VersionObject", null);
                listHelper.createToolbarMenu(request, listForm, "VersionObject", null);
				
				// Stores this action's name on the form.
				listForm.setLoadAction("versionObjectListLoadAction");
				actionForward = mapping.findForward("showResult");

			}

			return actionForward;
		}
		catch (Exception e) {
			// The stack trace goes to standard error and a null forward is returned.
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	
	 /**
	  * Creates five columns ("modul", "description", "version", "applicationVersion",
	  * "createDate"), each 20% wide, so together 100%, and all left aligned. Only the "modul"
	  * column gets true as its last argument, and the header's sort attribute is set to "modul".
	  */
	 protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
	        ListHeaderBean headerBean = new ListHeaderBean();
	        ArrayList alH = new ArrayList();
	        ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean,
	                "modul",
	                "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.Modul", true, "20%", "left", true);
	        headerBean.setSortAttribute("modul");
	        alH.add(headerTitle);
	        alH.add(new ListHeaderTitleBean(headerBean, "description",
	                "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.description", true, "20%", "left", false));
	        alH.add(new ListHeaderTitleBean(headerBean, "version", "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.Version",
	                true, "20%", "left", false));
	        alH.add(new ListHeaderTitleBean(headerBean, "applicationVersion",
	                "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.ApplicationVersion", true, "20%", "left", false));
	        alH.add(new ListHeaderTitleBean(headerBean, "createDate",
	                "VALDATOR.ROIWEBUI.VERSIONOBJECT.HEADER.CreateDate", true, "20%", "left", false));
	        
	        headerBean.setHeaderTitleBeans(alH);
	        return headerBean;
	    }

}
