/*
 * Hard-locks a comma-separated list of objects. After the session and ID checks, it loads each
 * object inside one transaction, locks the object if edit access allows, and collects the refused
 * ones for a message. Directory user objects are locked through UserManager with a lock-state
 * value; every other object is locked through its own lock method. Objects with access are locked
 * even when others are refused, and the refusal message then replaces the finish page.
 */
package valdator.roiwebui.locking.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.locking.actionforms.FinishLockingActionForm;
import valdator.roiwebui.locking.actionforms.LockingActionForm;
import valdator.roiwebui.locking.common.LockHelper;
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

public class HardLockAction extends Action {
    
    public ActionForward execute(ActionMapping mapping,
            							  ActionForm form,
            							  HttpServletRequest request,
            							  HttpServletResponse response) throws IOException, ServletException {
        try {
            // Login
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward from here is returned below, before any object is loaded or
            // locked.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            
            // ActionForm
            LockingActionForm actionForm = (LockingActionForm) form;
            
            // The ID check runs after the session check, so an empty ID list replaces whatever
            // forward that check gave with a message box.
            if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.locking.NoId");           
            }
            
            if (actionForward != null) {
                return actionForward;
            } 
            
            SessionController sessionController = login.getSessionController();
            
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            WebHelper webHelper = new WebHelper();
            
            // Arbeiten mit den Daten... alle Daten in einer Transaction
            RoiTransactionHandler rth = new RoiTransactionHandler();
            LockHelper lockHelper = new LockHelper();
            
            boolean hasAccess = true;
            ArrayList noAccessList = new ArrayList();
            
            try {
                rth.begin();
                
                // Example: "12,0x1F" gives two tokens, which Long.decode reads as 12 and 31. A
                // token with spaces, such as " 34", throws NumberFormatException and ends in the
                // error message below.
                StringTokenizer stObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                int len = stObject.countTokens();
                GlobalObjectClientBean globalObject;
                UserManagerBean umb;
                for (int i = 0; i < len; i++) {
                    globalObject = sessionController
                            .getGlobalObjectById(java.lang.Long
                                    .decode(stObject.nextToken()));
					// A refused object does not stop the loop: later objects are still locked, and
					// end is still reached.
					if (lockHelper.checkObjectEditAccess(globalObject)) {
						if (globalObject instanceof DirectoryUserObjectClientBean) {
							umb = new UserManagerBean();
							// The lock state is passed as its decimal string, and the user is
							// identified by name.
							umb.setLockstate("" + GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
							umb.setUserName(((DirectoryUserObjectClientBean) globalObject).getName());

							UserManager um = new UserManager(sessionController);
							um.update(umb, (DirectoryUserObjectClientBean) globalObject);
						}
						else {
							globalObject.lock(GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
						}
					}
					else {
						hasAccess = false;
						// Only the icon and display name of a refused object are kept, for listing
						// in the message box.
						String icon = wrp.getSmallIcon(globalObject);
						String name = webHelper.getObjectDisplayName(webContext, globalObject);
						noAccessList.add(new MsgBoxListBean(icon, name, null));
					}
                }
                rth.end();
            }
            catch (Exception e) {
                // Any exception in the loop, such as a malformed ID or a failed lock or update,
                // skips end and shows the generic error box.
                e.printStackTrace(System.err);
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);       
            } finally {
                // abort runs on every path out of the block, after a successful end as well as
                // after a failure.
                rth.abort();
            }
            // Shown after the transaction, when the objects that had access are already locked.
            // The tab number tells the message box which portal tab to reload.
            if (!hasAccess) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                msgBoxHelper.setReloadTabNumber("" + actionForm.getPortalTabNumber());
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.locking.NoAccessLock", noAccessList);
                return actionForward;  
            }
            
            // On full success, the finish form is stored under a request attribute with the reload
            // flag set, and the mapping's finishLocking forward is returned.
            FinishLockingActionForm finishActionForm = new FinishLockingActionForm();
            finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
            finishActionForm.setReloadTab(true);
            request.setAttribute("FinishLockingActionForm", finishActionForm);
            
            actionForward = mapping.findForward("finishLocking");
            return actionForward;
        }
        catch (Exception e) {
            // Catches failures outside the transaction, such as a form of another type or an error
            // in the session check.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox(
                    "valdator.roiwebui.UnknownError", e); 
        }
    }
}
