/*
 * Puts the objects whose ids are listed in the form onto the copy clipboard, each paired with a
 * source folder, after clearing every clipboard. The folder comes from the single folder id, or
 * from a per-object list of folder ids when the folder id is -1. When neither yields one, it comes
 * from the first parent of an object being copied. Once the session check passes and ids are
 * present, it forwards to finishClipBoard without a tab reload; any failure ends in the
 * unknown-error message box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardCopyAction extends Action {
	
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
				
	            ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);   
	            
	            try {
	            	// Clearing happens before any lookup, so earlier clipboard contents are gone
	            	// even if no object ends up copied.
	            	clipBoardHelper.deleteAllClipBoards();
	            	
		            GlobalObjectClientBean folderObject[] = null;
		            // Because && binds tighter than ||, the single-folder branch is taken when the
		            // folder id is set and not -1, or whenever no folder id list is sent, even if
		            // the folder id is -1.
		            if(actionForm.getFolderId() != null && !actionForm.getFolderId().equals("-1") || (actionForm.getFolderIds() == null)) {
		            	if (actionForm.getFolderId() != null) {
			                try {
			                	folderObject = new GlobalObjectClientBean[1];
			                	// A folder that fails to load leaves folderObject null, so the
			                	// parent fallback in the loop applies.
			                	folderObject[0] = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			                } catch(Exception e) { folderObject = null; }
		            	}
		            }
		            else {
		            	// A failing lookup here is swallowed, leaving the array as far as it was
		            	// filled, with null entries after the failure.
		            	try {
		            		StringTokenizer st = new StringTokenizer(actionForm.getFolderIds(), ",");
		            		int len = st.countTokens();
		            		folderObject = new GlobalObjectClientBean[len];
		            		for(int i=0; i<len; i++) {
		            			folderObject[i] = sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
		            		}		            	
		            	} catch(Exception e) {}
		            }
		            
		            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
		            int len = st.countTokens();	            
		            // An object that cannot be copied does not keep the others off the clipboard.
		            // The error is shown once the loop is done.
		            Exception error = null;
		            for(int i=0; i<len; i++) {
			            try {
			            GlobalObjectClientBean go = sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
			            
			            // Once this fallback succeeds, the first parent of that object becomes the
			            // folder for it and for every later object; an object whose parents cannot
			            // be read leaves it null, so the next object tries again.
			            if (folderObject == null) {
			                try { 
			                	folderObject = new GlobalObjectClientBean[1];
			                	folderObject[0] = go.getParents()[0];
			                } catch(Exception e) { folderObject = null; }
			            }
			            
			            ClipBoardItemBean clipBoardItemBean = new ClipBoardItemBean();
			            // Copy items carry action code 0, while cut items carry 1.
			            clipBoardItemBean.setAction(0);
			            clipBoardItemBean.setGlobalObject(go);
			            // With no folder resolved, the item is added with a null folder.
			            GlobalObjectClientBean tmpFolder = null;
			            if (folderObject != null) {
			                // With folder id -1, the i-th object pairs with the i-th folder, so
			                // the list must hold at least as many ids as there are objects, in the
			                // same order; otherwise the index error is caught below like any other
			                // error.
			                if (actionForm.getFolderId() != null && actionForm.getFolderId().equals("-1")) {
			                    clipBoardItemBean.setFolderObject(folderObject[i]);
			                    tmpFolder = folderObject[i];
			                } else {
			                    clipBoardItemBean.setFolderObject(folderObject[0]);
			                    tmpFolder = folderObject[0];
			                }
			            }
			            
			            clipBoardHelper.addToCopyClipBoard(tmpFolder, clipBoardItemBean);	
			            } catch(Exception e) { error = e; }
		            }
		            // Only the last error is kept, and the objects that did succeed were already
		            // added before the unknown-error box is shown.
		            if (error != null) { throw error; }
	            } catch(Exception e) { throw e; }
	            
				FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
				finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
				finishActionForm.setReloadTab(false);
				
				request.setAttribute("FinishClipBoardActionForm", finishActionForm);
				actionForward = mapping.findForward("finishClipBoard");
			}
			
			return actionForward;
		}
		catch (Exception e) { e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
	
}
