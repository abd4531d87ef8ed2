/*
 * Locks a comma-separated list of objects for the session. After the session and ID checks, it
 * loads each object and, if edit access allows, locks it with the session lock state, all inside
 * one transaction. Objects without access are only collected with their icon and name, while the
 * rest are still locked. If any object was refused, a message box listing them is shown instead of
 * the finish page. Unlike the hard lock, every object type goes through its own lock method.
 */
package valdator.roiwebui.locking.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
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

public class SessionLockAction extends Action {
    
    public ActionForward execute(ActionMapping mapping,
            							  ActionForm form,
            							  HttpServletRequest request,
            							  HttpServletResponse response) throws IOException, ServletException {
        try {
            // Login
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // Any non-null forward here ends the request below, before the transaction starts.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            
            // ActionForm
            LockingActionForm actionForm = (LockingActionForm) form;
            
            // Checked after the session, so an empty or missing ID list replaces the session
            // check's forward with a message box.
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
                
                // Tokens are split only on commas, and Long.decode also reads hex and leading-zero
                // octal, so "010" becomes 8.
                StringTokenizer stObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                int len = stObject.countTokens();
                GlobalObjectClientBean globalObject;
                
                for (int i = 0; i < len; i++) {
                    globalObject = sessionController
                            .getGlobalObjectById(java.lang.Long
                                    .decode(stObject.nextToken()));
					// A refusal is recorded and the loop moves on, so accessible objects later in
					// the list are locked as well.
					if (lockHelper.checkObjectEditAccess(globalObject)) {
						globalObject.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
					}
					else {
						hasAccess = false;
						// The icon and display name are all the message box needs to list a
						// refused object.
						String icon = wrp.getSmallIcon(globalObject);
						String name = webHelper.getObjectDisplayName(webContext, globalObject);
						noAccessList.add(new MsgBoxListBean(icon, name, null));
					}
                }
                rth.end();
            }
            catch (Exception e) {
                // Any exception in the loop, such as a malformed ID or a failed lock, skips end
                // and returns the generic error box.
                e.printStackTrace(System.err);
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);       
            } finally {
                // abort is called on each exit from the block, including after a successful end.
                rth.abort();
            }
            // The refusal box comes after the transaction, when the other objects are already
            // locked; the tab number lets it reload that tab.
            if (!hasAccess) {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                msgBoxHelper.setReloadTabNumber("" + actionForm.getPortalTabNumber());
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.locking.NoAccessLock", noAccessList);
                return actionForward;  
            }
            
            // On full success, the finish form with the tab number and the reload flag is stored
            // under a request attribute before forwarding to finishLocking.
            FinishLockingActionForm finishActionForm = new FinishLockingActionForm();
            finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
            finishActionForm.setReloadTab(true);
            request.setAttribute("FinishLockingActionForm", finishActionForm);
            
            actionForward = mapping.findForward("finishLocking");
            return actionForward;
        }
        catch (Exception e) {
            // Catches failures before or after the transaction, such as a form of another type,
            // and shows the generic error box.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox(
                    "valdator.roiwebui.UnknownError", e); 
        }
    }
}
