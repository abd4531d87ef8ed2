/*
 * Attaches the objects on the paste clipboard to each object whose id is listed in the form. It
 * first checks the session timeout, that the clipboard has items, and that ids were sent. Then,
 * inside one transaction, each target's current attachment ids seed a lookup, so only clipboard
 * objects not yet attached are passed to setAttachments. On success it stores a finish form with
 * tab reload turned on and forwards to finishClipBoard. Any exception shows the unknown-error
 * message box instead.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardAttachActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardAttachAction extends Action {
	
	public ActionForward execute (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {
		
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward from the timeout check ends the request at the check below, just
			// as the message boxes set in the next steps do.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			SessionController sessionController = login.getSessionController();
			ClipBoardAttachActionForm actionForm = (ClipBoardAttachActionForm) form;
			
            String cbName = "ClipBoard__HtmlListClipBoard_Paste";
            ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
			
            if (clipBoardContainer.getClipBoardSize() == 0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			}
			// When the clipboard is empty and no ids were sent, this message replaces the
			// empty-clipboard one set just above.
			if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
			}
			if(actionForward != null) { return actionForward; }
			
			RoiTransactionHandler rth = new RoiTransactionHandler();
			try {
				rth.begin();
				
				// Ids are comma-separated and parsed with Long.decode, so hex forms such as 0x1F
				// are accepted too; a token that is not a number throws and ends in the
				// unknown-error box.
				StringTokenizer objects = new StringTokenizer(actionForm.getObjectIds(), ",");
				int len = objects.countTokens();
				for(int i=0; i<len; i++) {
					GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(Long.decode(objects.nextToken()));
					GlobalObjectClientBean[] allAtta = globalObject.getAllAttachments();
					ArrayList newAtta = new ArrayList();
					// Keys are ids held as strings. Seeding the map with existing attachments, and
					// adding each accepted clipboard object, also drops duplicates within the
					// clipboard itself.
					Hashtable alreadyDone = new Hashtable();
					
					if(allAtta!=null) {
						int lenA = allAtta.length;
						for(int a=0; a<lenA; a++) {
							alreadyDone.put(""+allAtta[a].getId(), "");
						}
					}
					
					ClipBoardItemBean clipBoardItemBean = null;
					// The container is fetched again for each target before it is walked; items
					// are read without removal, so the clipboard keeps them.
					clipBoardContainer = ClipBoardContainer.getInstance(request, cbName);
					while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null) {
						if (clipBoardItemBean != null) {
							GlobalObjectClientBean atObj = clipBoardItemBean.getGlobalObject();
							
							if(!alreadyDone.containsKey(""+atObj.getId())) {
								newAtta.add(atObj);
								alreadyDone.put(""+atObj.getId(), "");
							}
						}
					}					
					
					int lenA = newAtta.size();
					if(lenA>0) {
						GlobalObjectClientBean[] newAttas = new GlobalObjectClientBean[lenA];
						for(int a=0; a<lenA; a++) {
							newAttas[a] = (GlobalObjectClientBean)newAtta.get(a);
						}
						
						globalObject.setAttachments(newAttas);
					}
					else {
						// A target that gets no new attachments sets the empty message, yet the
						// loop goes on for the other targets and the transaction still ends; this
						// message then replaces the finish page.
						MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
						actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
					}
				}
				
				rth.end();
				// Clearing the handler after end keeps the finally block from aborting a
				// transaction that has finished.
				rth = null;
				
			}
			catch(Exception e) { e.printStackTrace(System.err); 
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
			}
			finally { if (rth != null) rth.abort(); }
			
			if(actionForward == null) {
				FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
				finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
				finishActionForm.setReloadTab(true);
				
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
