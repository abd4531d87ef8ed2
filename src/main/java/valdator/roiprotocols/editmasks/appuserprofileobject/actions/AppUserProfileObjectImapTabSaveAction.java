/*
 * Stores or removes the logged-in user's mailbox timespan profile entry, driven by the IMAP tab of
 * the user profile mask. With the overwrite flag on, the form's timespan is written under the same
 * application and keyword that the load action reads. This creates the entry, or updates it if one
 * exists. With the flag off, any existing entry is deleted.
 */
package valdator.roiprotocols.editmasks.appuserprofileobject.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectImapTabSaveAction implements
    EditMaskSaveActionInterface {

  public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    boolean create;
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roiprotocols", "valdator.roiprotocols.imap.MailboxSelectedTimespan");

	// Only the exact text "true" counts. Any other value, including "TRUE" or a missing attribute,
	// takes the delete branch.
	if (actionForm.getAttribute("overwriteMailboxTimespan") != null && actionForm.getAttribute("overwriteMailboxTimespan").equals("true")) {

	  AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(
	      sessionController);
	  create = true;

	  // The existing entry is bound to the facade, so the values below replace it instead of
	  // adding a second entry for the same keyword.
	  if (aupocb != null) {
		auposf.setGlobalObject(aupocb);
		create = false;
	  }
	  // All fields are set before create or update is called, and that call then runs within a
	  // transaction.
	  auposf.setWithTransaction(true);
	  auposf.setValue((String) actionForm.getAttribute("mailboxTimespan"));
	  auposf.setKeyword("valdator.roiprotocols.imap.MailboxSelectedTimespan");
	  auposf.setApplication("roiprotocols");
	  auposf.setDirectoryUserObject(user);

	  if (create) {
		auposf.create();
	  } else {
		auposf.update();
	  }
	} else {
	  if (aupocb != null) {
	    aupocb.delete();
      }
    }
    return null;
  }

  public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
