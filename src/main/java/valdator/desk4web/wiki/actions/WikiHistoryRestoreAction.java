/*
 * Restores an old wiki version over its current file. A first request with the ask flag shows a
 * confirmation box that posts back to the restore action path. The second request copies the
 * current file into the versions folder, overwrites the current file's description and content
 * from the chosen version, and deletes that version, all under a transaction handler. Users
 * failing the 16L access check on the version get a no-access message box, and any exception
 * becomes an unknown-error message box.
 */
package valdator.desk4web.wiki.actions;

import valdator.desk4web.wiki.actionforms.WikiHistoryRestoreActionForm;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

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
 * Restore an old wiki file from the version history.
 */
public class WikiHistoryRestoreAction extends Action
{

  /**
   * Restore an old wiki file from the versions folder. The current file is copied into the versions folder, then it gets the description
   * and content of the old version, which is deleted afterwards.
   *
   * @param aMapping
   * @param aForm
   * @param theReq
   * @param theRes
   * @return The actionforward to the finish-mask of the wiki-plugin
   * @throws IOException
   * @throws ServletException
   */
  public ActionForward execute(ActionMapping aMapping, ActionForm aForm, HttpServletRequest theReq, HttpServletResponse theRes) throws IOException, ServletException
  {
    ActionForward actionForward;
    try
    {
      RoiWebUILogin webUILogin = RoiWebUILogin.getInstance(theReq);
      ActionForward login = webUILogin.checkSessionTimeOut(aMapping);
      actionForward = login;
      if (login != null)
      {
        return login;
      }
      SessionController sctrl = webUILogin.getSessionController();
      WikiHistoryRestoreActionForm theForm = (WikiHistoryRestoreActionForm) aForm;
      String objectId = theForm.getObjectIds();
      // The form's object id here names the version file, not the current wiki file.
      GlobalObjectClientBean vObject = sctrl.getGlobalObjectById(Long.valueOf(objectId));
      System.out.println("AccessLevel: " + vObject.checkEffectiveAccess(16L));
      if (vObject.checkEffectiveAccess(16L))
      {
        // Ask mode only shows the question; the restore itself happens on the follow-up request
        // carrying the same object ids and refresh tab number.
        if (theForm.isAsk())
        {
          WebResourcesProperties wrp = WebResourcesProperties.getInstance();
          WebContext webContext = WebContext.getInstance(theReq);
          WebHelper webHelper = new WebHelper();

          ArrayList objectList = new ArrayList();

          String icon = wrp.getSmallIcon(vObject);
          String name = webHelper.getObjectDisplayName(webContext, vObject);
          objectList.add(new MsgBoxListBean(icon, name, null));
          MsgBoxHelper msgBoxHelper = new MsgBoxHelper(theReq, aMapping);
          actionForward = msgBoxHelper.showAskMsgBox("/d4wwiki_module/wikiHistoryRestoreAction.do", theForm.getObjectIds(), null, null, "" + theForm.getRefreshTabNumber(), "valdator.desk4web.wiki.RestoreMessage",
            "valdator.desk4web.wiki.RestoreQuestion", objectList);
        }
        else
        {
          // The version lives in the ".versions" folder, whose first parent is the folder holding
          // the current file.
          FolderObjectClientBean versionFolder = vObject.getParents()[0];
          FolderObjectClientBean parent = versionFolder.getParents()[0];

          String orgName = vObject.getName();
          // Version names are the current name, "_", a millisecond stamp and ".txt", so
          // "Start.txt_123.txt" yields "Start.txt"; a name without "_" makes substring throw and
          // reaches the outer catch.
          orgName = orgName.substring(0, orgName.lastIndexOf("_"));

          GlobalObjectClientBean orgObject = parent.getItem(orgName);

          RoiTransactionHandler rth = new RoiTransactionHandler();
          try
          {

            // The current file is copied first so its present state becomes a new version before
            // it is overwritten.
            GlobalObjectClientBeanDefinition toDef = (GlobalObjectClientBeanDefinition) orgObject.getDefinition(sctrl);

            // The copy takes the versions folder's ACL and the WIKIVERSION marker, matching how
            // the save action creates versions.
            toDef.setAcl(versionFolder.getAcl());

            toDef.setName(orgObject.getName() + "_" + System.currentTimeMillis() + ".txt");
            toDef.setAttribute("WIKIVERSION", AttributeValue.newAttributeValueObject("true"));
            toDef.setAddToFolderOption(versionFolder);

            orgObject.copy(toDef);

            // Content is read from the version before it is deleted on the next line; reversing
            // these steps would lose the restored text.
            orgObject.setDescription(vObject.getDescription());
            ((D4wWikiFileClientBean) orgObject).setContent(((D4wWikiFileClientBean) vObject).getContentStream());
            vObject.delete();
            // the finish page links the history of the page, the version is gone
            theForm.setObjectIds(String.valueOf(orgObject.getId()));

            // Clearing rth after end keeps the finally block from aborting a completed
            // transaction; on failure abort is tried and its own error ignored, so the original
            // exception reaches the outer catch.
            rth.end();
            rth = null;
          }
          catch (Exception ex)
          {
            throw ex;
          }
          finally
          {
            if (rth != null)
            {
              try
              {
                rth.abort();
              }
              catch (Exception ex1)
              {
              }
              rth = null;
            }

          }
          actionForward = aMapping.findForward("finishRestore");
        }
      }
      else
      {
        // Without access, the tab given by the refresh number is reloaded along with the message.
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(theReq, aMapping);
        msgBoxHelper.setReloadTabNumber("" + theForm.getRefreshTabNumber());
        actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.desk4web.wiki.NoAccessToRestore");
      }
    }
    catch (Exception theExc)
    {
      theExc.printStackTrace(System.err);
      MsgBoxHelper msgBoxHelper = new MsgBoxHelper(theReq, aMapping);
      actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", theExc);
    }
    return actionForward;
  }
}
