/*
 * Builds the version history list for one wiki file. It loads the file named by the form's object
 * id and records whether the user may restore. It then looks for a ".versions" folder beside the
 * file and queries it for items whose name starts with the file's name, ordered by last modify
 * date. Each hit becomes a WikiHistoryItemBean in the form's history list, and the request
 * forwards to "showHistory". Any exception is printed and yields a null forward.
 */
package valdator.desk4web.wiki.actions;

import valdator.desk4web.wiki.actionforms.WikiHistoryActionForm;
import valdator.desk4web.wiki.actionforms.WikiHistoryItemBean;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.locking.common.LockHelper;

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
 * Loadaction of a wiki-file to show the history of this file.
 */
public class WikiHistoryLoadAction extends Action
{

  /**
   * Load a wiki-file, read the versions of this file and assemble a list of the versions for the view.
   *
   * @param aMapping
   * @param aForm
   * @param theReq
   * @param theRes
   * @return The actionforward to the history-mask
   * @throws IOException
   * @throws ServletException
   */
  public ActionForward execute(ActionMapping aMapping, ActionForm aForm, HttpServletRequest theReq, HttpServletResponse theRes) throws IOException, ServletException
  {
    ActionForward actionForward;
    try
    {
      ActionForward af = null;
      RoiWebUILogin webUILogin = RoiWebUILogin.getInstance(theReq);
      ActionForward login = webUILogin.checkSessionTimeOut(aMapping);
      actionForward = login;
      if (actionForward == null)
      {
        WikiHistoryActionForm theForm = (WikiHistoryActionForm) aForm;
        SessionController sctrl = webUILogin.getSessionController();
        D4wWikiFileClientBean wikiFile = (D4wWikiFileClientBean) sctrl.getGlobalObjectById(Long.valueOf(theForm.getObjectIds()));
        // Restore permission follows write access on the current file, not on its versions.
        theForm.setMayRestore(wikiFile.checkEffectiveAccess(LockHelper.WRITE_ACCESS));

        // Only the first parent is used, as the folder that holds both the file and its
        // ".versions" subfolder; a file without parents throws and ends in the outer catch.
        GlobalObjectClientBean parent = wikiFile.getParents()[0];

        FolderObjectClientBean versionFolder = (FolderObjectClientBean) ((FolderObjectClientBean) parent).getItem(".versions");
        // The folder id is set even when no versions folder exists, in which case the history list
        // is left unset.
        theForm.setFolderId("" + parent.getId());
        if (versionFolder != null)
        {
          // Versions are stored under the file's own name followed by a suffix, so the name plus
          // "%" is the value matched against the name attribute.
          String name = wikiFile.getName() + "%";
          GlobalObjectClientBean versions[] = versionFolder.getItems(false, new String[]
          {
            GlobalObjectClientBean.CLASS_NAME
          }, new String[]
          {
            GlobalObjectClientBean.NAME_ATTRIBUTE
          }, new Object[]
          {
            name
          }, new int[]
          {
            8
          }, new boolean[]
          {
            false
          }, new int[]
          {
            1
          }, new String[]
          {
            GlobalObjectClientBean.CLASS_NAME
          }, new String[]
          {
            GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE
          }, new int[]
          {
            2
          });
          if (versions != null)
          {
            int len = versions.length;
            ArrayList al = new ArrayList();
            for (int i = 0; i < len; i++)
            {
              WikiHistoryItemBean whib = new WikiHistoryItemBean();

              String fullName = "";
              try
              {
                // A missing modifier or profile throws here; the empty name is kept so one bad
                // entry does not abort the whole list.
                fullName = versions[i].getLastModifier().getInfoUserProfile().getFullName();
              }
              catch (Exception e)
              {
              }
              whib.setLastModifier(fullName);

              whib.setLastModifyDate(versions[i].getLastModifyDate());
              whib.setName(versions[i].getName());
              whib.setObjectId("" + versions[i].getId());
              // Delete right is checked per version with the same 16L access value the restore
              // action requires.
              whib.setMayDelete(versions[i].checkEffectiveAccess(16L));
              whib.setDescription(versions[i].getDescription());

              // Numbers follow query order while add(0, ...) prepends, so three results v0, v1, v2
              // get numbers 1, 2, 3 and the list shows 3, 2, 1.
              whib.setVersionNumber(i + 1);
              al.add(0, whib);
            }
            theForm.setHistoryList(al);
          }
        }
        actionForward = aMapping.findForward("showHistory");
      }
    }
    catch (Exception theExc)
    {
      theExc.printStackTrace(System.err);
      actionForward = null;
    }
    return actionForward;
  }
}
