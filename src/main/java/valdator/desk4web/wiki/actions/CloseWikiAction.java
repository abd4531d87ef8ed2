package valdator.desk4web.wiki.actions;

import valdator.desk4web.wiki.actionforms.CloseWikiActionForm;
import valdator.desk4web.wiki.editmasks.d4wwikifile.cache.WikiLockCacheRemoveCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action to finish the editing of wiki pages. The lock of the edited wiki page will be unset.
 */
public class CloseWikiAction extends Action
{

  /**
   * Main event to close the editing of a wiki page. Removes the wiki-file from the lock cache and unlocks it.
   *
   * @param aMapping
   * @param aForm
   * @param theReq
   * @param theRes
   * @return The action-forward
   * @throws IOException
   * @throws ServletException
   */
  public ActionForward execute(ActionMapping aMapping, ActionForm aForm, HttpServletRequest theReq, HttpServletResponse theRes) throws IOException, ServletException
  {
    ActionForward actionForward;
    try
    {
      RoiWebUILogin webUILogin = RoiWebUILogin.getInstance(theReq);
      // A non-null forward here means the session has timed out, and it is returned unchanged
      // without touching the wiki file.
      ActionForward login = webUILogin.checkSessionTimeOut(aMapping);
      actionForward = login;
      if (actionForward == null)
      {
        CloseWikiActionForm theForm = (CloseWikiActionForm) aForm;
        SessionController sctrl = webUILogin.getSessionController();
        GlobalObjectClientBean actualWiki = sctrl.getGlobalObjectById(Long.valueOf(theForm.getObjectId()));
        // The lock-cache entry is dropped before the unlock, so the cache no longer refers to this
        // file once others can lock it.
        WikiLockCacheRemoveCallBack.removeWikiFile(sctrl, actualWiki.getId());
        actualWiki.unlock();
        actionForward = aMapping.findForward("finish");
      }
    }
    catch (Exception theExc)
    {
      // Any failure returns a null forward, so Struts forwards nowhere and the file may stay
      // locked.
      theExc.printStackTrace(System.err);
      actionForward = null;
    }
    return actionForward;
  }
}
