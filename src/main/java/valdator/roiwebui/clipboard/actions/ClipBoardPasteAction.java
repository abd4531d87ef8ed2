/*
 * Struts action that applies the session's paste clipboard to one target object inside a single
 * transaction. After the session check it rejects an empty clipboard or a missing target id with a
 * message box, loads the target and snapshots the clipboard items. The target's type picks the
 * branch: directory group, ACL, otherwise folder. A clipboard holding any cut item is then cleared
 * and control forwards to finishClipBoard; every exception ends in the generic error box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Pastes the clipboard into the object folderId names: copied objects are copied into a folder,
 * cut ones moved there from the folder they were cut from; users and groups become members of a
 * group and get an entry (read) in a role.
 */
public class ClipBoardPasteAction extends Action {

	/** The rights of an entry pasted into a role: read. */
	private static final long ROLE_RIGHTS = 1;

	public ActionForward execute (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {
		
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session has timed out; it is returned before the form
			// or the clipboard is touched.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if(actionForward != null) { return actionForward; }
			
			ClipBoardActionForm actionForm = (ClipBoardActionForm) form;
			ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, ClipBoardHelper.PASTE_CLIPBOARD);
			// Checked before the target id, so an empty clipboard reports Empty even when folderId
			// is missing.
			if (clipBoardContainer.getClipBoardSize() == 0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			}
			if (actionForm.getFolderId() == null || actionForm.getFolderId().equals("")) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,  mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
			}
			
			SessionController sessionController = login.getSessionController();
			// new Long throws NumberFormatException for a non-numeric id; the outer catch turns
			// that into the UnknownError box.
			GlobalObjectClientBean target = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			
			ArrayList items = new ArrayList();
			ClipBoardItemBean clipBoardItemBean = null;
			// Copies the whole clipboard into a list without removing anything: the iterator
			// returns null once and resets its cursor, so this loop also leaves the container
			// ready for the next reader.
			while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null) {
				items.add(clipBoardItemBean);
			}
			
			// Becomes true when at least one cut item is processed; it alone decides whether the
			// clipboard is emptied after commit.
			boolean cut = false;
			RoiTransactionHandler rth = new RoiTransactionHandler();
			// All changes below commit or abort together: rth becomes null only after end()
			// succeeds, so the finally block aborts on any exception thrown before that point.
			try {
				rth.begin();
				
				if (target instanceof DirectoryGroupObjectClientBean) {
					((DirectoryGroupObjectClientBean) target).addMembers(getDirectoryObjects(items));
				}
				else if (target instanceof AccessControlListObjectClientBean) {
					// Only users and groups are granted; other clipboard objects are skipped, and
					// an all-folder clipboard passes an empty array.
					DirectoryObjectClientBean[] grantees = getDirectoryObjects(items);
					AccessControlEntryObjectClientBeanDefinition[] aceDefs = new AccessControlEntryObjectClientBeanDefinition[grantees.length];
					for (int i = 0; i < grantees.length; i++) {
						// Each grantee gets its own entry definition; for example two clipboard
						// users give two entries, both with rights 1.
						aceDefs[i] = new AccessControlEntryObjectClientBeanDefinition(sessionController);
						aceDefs[i].setGrantee(grantees[i]);
						aceDefs[i].setRights(ROLE_RIGHTS);
					}
					((AccessControlListObjectClientBean) target).grantOrRevokeAccess(aceDefs);
				}
				else {
					// Any target that is neither group nor ACL is cast to a folder, so another
					// type throws ClassCastException, the transaction aborts and the error box is
					// shown.
					FolderObjectClientBean folder = (FolderObjectClientBean) target;
					RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);
					for (int i = 0; i < items.size(); i++) {
						ClipBoardItemBean item = (ClipBoardItemBean) items.get(i);
						GlobalObjectClientBean globalObject = item.getGlobalObject();
						// Copy items carry action code 0, cut items 1 (ClipBoardCopyAction, ClipBoardCutAction).
						if (item.getAction() == 1) {
							cut = true;
							// A cut item with a known source folder is moved out of it; with a
							// null or non-folder source it is only added to the target, staying
							// where it was as well.
							if (item.getFolderObject() instanceof FolderObjectClientBean) {
								roiFileSystem.move((FolderObjectClientBean) item.getFolderObject(), folder, globalObject);
							} else {
								folder.addItem(globalObject);
							}
						}
						else {
							// A copy takes the object's definition, points it at the target folder
							// and creates a new object from it; the original is left unchanged.
							GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getDefinition(sessionController);
							def.setAddToFolderOption(folder);
							globalObject.copy(def);
						}
					}
				}
				
				rth.end();
				rth = null;
			}
			finally { if (rth != null) rth.abort(); }
			
			// Cut objects were moved: they are pasted once. Copied ones may be pasted again.
			if (cut) {
				clipBoardContainer.clear();
			}
			
			FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
			finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
			// The tab shows the pasted objects.
			finishActionForm.setReloadTab(true);
			
			// This form is built here rather than by Struts, so it reaches the forward target as a
			// request attribute.
			request.setAttribute("FinishClipBoardActionForm", finishActionForm);
			return mapping.findForward("finishClipBoard");
		}
		catch (Exception e) { e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
	
	/** The users and groups among the clipboard items. */
	private static DirectoryObjectClientBean[] getDirectoryObjects(ArrayList items) {
		// Keeps clipboard order and drops every item whose object is not a
		// DirectoryObjectClientBean.
		ArrayList directoryObjects = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			GlobalObjectClientBean globalObject = ((ClipBoardItemBean) items.get(i)).getGlobalObject();
			if (globalObject instanceof DirectoryObjectClientBean) {
				directoryObjects.add(globalObject);
			}
		}
		return (DirectoryObjectClientBean[]) directoryObjects.toArray(new DirectoryObjectClientBean[directoryObjects.size()]);
	}
	
}
