/*
 * Builds a new filter for the unclosed SMB objects list from the filter tab and installs it in the
 * list held by the tab's window. It then asks for the tab to be closed with a refresh. Every field
 * comes from the form, so the new bean fully replaces the previous filter.
 */
package valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans.UnclosedSmbObjectsFilterBean;
import valdator.roiprotocols.list.actionforms.UnclosedSmbObjectsListActionForm;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnclosedSmbObjectsFilterMainTabSaveAction implements
    EditMaskSaveActionInterface {

  public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    ActionForward actionForward = null;
    
    UnclosedSmbObjectsFilterBean filterBean = new UnclosedSmbObjectsFilterBean();
    // This attribute, lastModifier, fromDate, toDate and windowId must all be present, because
    // calling toString on a missing one throws NullPointerException.
    filterBean.setName( actionForm.getAttribute("name").toString() );
    
    filterBean.setLastModifier( actionForm.getAttribute("lastModifier").toString() );
    
    // Dates arrive as twelve digits: year, month, day, hour and minute, so text ending in 1430
    // means 14:30. Text that does not parse throws ParseException out of the method. The format is
    // lenient by default, so overflowing fields such as minute 75 roll into the next hour.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
    
    String fromDate = actionForm.getAttribute("fromDate").toString();
    // An empty start date leaves the bean's date null, and the load action then shows 24 hours
    // before now.
    if( fromDate.length() > 0) {
        filterBean.setFromDate(sdf.parse(fromDate));
    }
    
    String toDate = actionForm.getAttribute("toDate").toString();
    if( toDate.length() > 0)
    {
        filterBean.setToDate(sdf.parse(toDate));
    }
    
    String windowId = actionForm.getAttribute("windowId").toString();
    ListHolderHelper lhh = new ListHolderHelper(request);
    ListHolder listHolder = lhh.getWindowForm(windowId, true);
    UnclosedSmbObjectsListActionForm listActionForm = (UnclosedSmbObjectsListActionForm)listHolder.getListActionForm();
    // The list form is set back on the holder after its filter bean has been replaced.
    listActionForm.setFilterBean(filterBean);
    listHolder.setListActionForm(listActionForm);
    
    // close filter tab
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    // The close info carries the current tab number and the portal tab number with refresh on, and
    // it is stored as the request attribute CloseTabInfoBean.
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    
    return actionForward;
  }

  public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
