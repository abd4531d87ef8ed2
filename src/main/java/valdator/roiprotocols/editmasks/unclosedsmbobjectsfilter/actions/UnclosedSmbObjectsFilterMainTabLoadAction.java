/*
 * Fills the main tab of the filter mask for the unclosed SMB objects list with the filter that
 * list's window currently holds. The window id from the form locates the list holder, whose list
 * form carries the filter bean. Name, last modifier and both dates are copied into the form, and
 * each date is also split into hour and minute. The window id is written back so the save action
 * can find the same list again.
 */
package valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans.UnclosedSmbObjectsFilterBean;
import valdator.roiprotocols.list.actionforms.UnclosedSmbObjectsListActionForm;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnclosedSmbObjectsFilterMainTabLoadAction implements
    EditMaskLoadActionInterface {

  public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    ActionForward actionForward = null;
    
    String windowId = actionForm.getWindowId();
    ListHolderHelper lhh = new ListHolderHelper(request);
    ListHolder listHolder = lhh.getWindowForm(windowId, true);
    // The cast assumes the window's list form is an UnclosedSmbObjectsListActionForm. Any other
    // type throws ClassCastException.
    UnclosedSmbObjectsListActionForm listActionForm = (UnclosedSmbObjectsListActionForm)listHolder.getListActionForm();
    UnclosedSmbObjectsFilterBean filterBean = listActionForm.getFilterBean();
    
    // put filter settings in the form
    if(filterBean != null)
    {
    	actionForm.setAttribute("name", filterBean.getName());
    	actionForm.setAttribute("lastModifier", filterBean.getLastModifier());
    	
    	GregorianCalendar fromDate = new GregorianCalendar();
    	// if fromDate is not set, set fromDate one day before actual date
    	if(filterBean.getFromDate() != null)
    	{
    		actionForm.setAttribute("fromDate", filterBean.getFromDate());
    		fromDate.setTime(filterBean.getFromDate());
    	}
		else
		{
			// With no stored start date, the form offers the moment 86400000 ms, that is 24 hours,
			// before now. This default is only shown and is not written into the filter bean.
			Date date = new Date(new Date().getTime() - 86400000L);
	    	actionForm.setAttribute("fromDate", date);
	    	fromDate.setTime(date);
		}
    	
    	// Hour and minute come from the calendar in the default time zone. For example, a start at
    	// 14:05 gives fromDate_Hour 14 and fromDate_Minute 5.
    	actionForm.setAttribute("fromDate_Hour", new Integer(fromDate.get(Calendar.HOUR_OF_DAY)));
    	actionForm.setAttribute("fromDate_Minute", new Integer(fromDate.get(Calendar.MINUTE)));
        
        // An unset end date leaves toDate and its hour and minute attributes out of the form
        // entirely.
        if(filterBean.getToDate() != null)
        {
        	GregorianCalendar toDate = new GregorianCalendar();
        	actionForm.setAttribute("toDate", filterBean.getToDate());
        	
        	toDate.setTime(filterBean.getToDate());
        	actionForm.setAttribute("toDate_Hour", new Integer(toDate.get(Calendar.HOUR_OF_DAY)));
        	actionForm.setAttribute("toDate_Minute", new Integer(toDate.get(Calendar.MINUTE)));
        }
    }

    // Set even when there is no filter bean, so the save action can always find the list.
    actionForm.setAttribute("windowId", windowId);
    
    return actionForward;
  }

  public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
