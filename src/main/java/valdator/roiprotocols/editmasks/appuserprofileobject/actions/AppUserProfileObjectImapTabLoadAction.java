/*
 * Fills the IMAP tab of the user profile mask with the logged-in user's mailbox timespan setting
 * and the system-wide default. If a per-user profile entry is stored, the overwrite flag is turned
 * on and the entry supplies the value. Without one, the flag is off and the value is empty. The
 * save action reads the same two attributes back.
 */
package valdator.roiprotocols.editmasks.appuserprofileobject.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectImapTabLoadAction implements
    EditMaskLoadActionInterface {

  public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    DirectoryUserObjectClientBean user = sessionController.getLoginUser();

    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roiprotocols", "valdator.roiprotocols.imap.MailboxSelectedTimespan");
	if (aupocb != null) {
	  actionForm.setAttribute("overwriteMailboxTimespan", "true");
	  actionForm.setAttribute("mailboxTimespan", aupocb.getAppValue());
	} else {
	  actionForm.setAttribute("overwriteMailboxTimespan", "false");
	  actionForm.setAttribute("mailboxTimespan", "");
	}
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      // The default is read from the meta database and passed through Long.parseLong, so "007" is
      // shown as "7". A missing property, an empty result or non-numeric text shows "-" instead.
      actionForm.setAttribute("mailboxTimespanDefaultValue", ""
          + Long.parseLong(metaDb
              .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/MailboxSelectedTimespan")[0]));
    } catch (Throwable t) {
      actionForm.setAttribute("mailboxTimespanDefaultValue", "-");
    }

    return null;
  }

  public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
	  GenericEditMaskActionForm actionForm, HttpServletRequest request,
	  SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
