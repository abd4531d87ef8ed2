/*
 * Puts the objects whose ids are listed in the form onto the cut clipboard, each with the folder
 * it is cut from, inside one transaction and after clearing every clipboard. Each object is
 * checked for edit access: those that pass become cut items, and those that fail are gathered as
 * icon and display-name rows. If any object was refused, a message box listing them is shown with
 * the portal tab set to reload. Otherwise a finish form without reload forwards to
 * finishClipBoard, and any exception ends in the unknown-error box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardCutAction extends Action {
	
	public ActionForward execute (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {
		
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			ClipBoardActionForm actionForm = (ClipBoardActionForm) form;
			if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
			}
			
			if(actionForward == null) {
				SessionController sessionController = login.getSessionController();
				// These resources are used only to build the rows for refused objects.
				WebResourcesProperties wrp = WebResourcesProperties.getInstance();
				WebContext webContext = WebContext.getInstance(request);
				WebHelper webHelper = new WebHelper();
				
	            ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);
	            
	            RoiTransactionHandler rth = new RoiTransactionHandler();

	            boolean hasAccess = true;
	            ArrayList noAccessList = new ArrayList();
	            
	            try {
	            	rth.begin();
	            	
	            	clipBoardHelper.deleteAllClipBoards();
	            	
	            	FolderObjectClientBean[] folderObject = null;
	            	// The folder id must be sent, since a null here throws and ends in the
	            	// unknown-error box; -1 means that folder ids holds one comma-separated folder
	            	// id per object.
	            	if(actionForm.getFolderId().equals("-1")) {
	            		StringTokenizer st = new StringTokenizer(actionForm.getFolderIds(), ",");
	            		int len = st.countTokens();
	            		folderObject = new FolderObjectClientBean[len];
	            		for(int i=0; i<len; i++) {
	            			// Each id must resolve to a folder object; any other type throws
	            			// ClassCastException and ends the request in the unknown-error box.
	            			folderObject[i] = (FolderObjectClientBean)sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
	            		}
	            	}
	            	else {
	            		folderObject = new FolderObjectClientBean[1];
	            		folderObject[0] = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
	            	}
	            	
	            	StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
		            int len = st.countTokens();
		            for(int i=0; i<len; i++) {
		            	GlobalObjectClientBean go = sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
		            	
		            	
		            	// Access is checked per object, so one refused object does not stop the
		            	// others from being cut.
		            	if(clipBoardHelper.checkObjectEditAccess(go)) {
		            		ClipBoardItemBean clipBoardItemBean = new ClipBoardItemBean();
				            clipBoardItemBean.setAction(1);
				            clipBoardItemBean.setGlobalObject(go);
				            
				            FolderObjectClientBean tmpFolder = null;
				            if(actionForm.getFolderId().equals("-1")) {
				            	// The i-th object pairs with the i-th folder id, so that list
				            	// needs at least as many entries as there are object ids, in
				            	// matching order.
				            	clipBoardItemBean.setFolderObject(folderObject[i]);
				            	tmpFolder = folderObject[i];
				            }
				            else {
				            	clipBoardItemBean.setFolderObject(folderObject[0]);
				            	tmpFolder = folderObject[0];
				            }
				            clipBoardHelper.addToCutClipBoard(tmpFolder, clipBoardItemBean);
		            	}
		            	else {
		            		hasAccess = false;
		            		
		            		// The small icon and display name identify the refused object in the
		            		// message box, and the third row field is left null.
		            		String icon = wrp.getSmallIcon(go);
		            		String name = webHelper.getObjectDisplayName(webContext, go);
		            		noAccessList.add(new MsgBoxListBean(icon, name, null));
		            	}
		            }
	            	
	            	rth.end();
	            }
	            catch(Exception e) {
	            	// Rethrowing hands any failure to the outer catch, which shows the
	            	// unknown-error box after the finally block has run.
	            	throw e;
	            }
	            finally {
	            	// Abort runs on every path, after end as well as after a failure.
	            	rth.abort();
	            }
	            
	            if(!hasAccess) {
	            	MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
	            	// The tab reload number travels with the message box here, because the finish
	            	// form is not used on this path.
	            	msgBoxHelper.setReloadTabNumber(""+actionForm.getPortalTabNumber());
	            	actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoAccessCut", noAccessList);
	            }
	            else {
	            	FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
					finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
					finishActionForm.setReloadTab(false);
					
					request.setAttribute("FinishClipBoardActionForm", finishActionForm);
					actionForward = mapping.findForward("finishClipBoard");
	            }		        
			}
			
			return actionForward;
		}
		catch (Exception e) { e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
	
}
