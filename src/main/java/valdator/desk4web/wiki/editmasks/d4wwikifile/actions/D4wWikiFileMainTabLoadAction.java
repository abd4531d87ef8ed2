/*
 * Prepares the wiki edit mask and locks the page for the editing session. The file is found
 * through WikiUtils from the folder id, the "wikiPath" attribute and the object id. An existing
 * file is refused if locked or not editable, otherwise its text and description fill the form,
 * while a missing file is created empty in the folder the path leads to. The file is then locked
 * for the session, a WikiLockCacheRemoveCallBack is set on the session context and the bean is
 * stored there as "wikiFile". The save action later removes it from the lock cache and unlocks it,
 * as does the close action.
 */
package valdator.desk4web.wiki.editmasks.d4wwikifile.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.common.WikiUtils;
import valdator.desk4web.wiki.editmasks.d4wwikifile.cache.WikiLockCacheRemoveCallBack;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.common.GenericEditMaskUtils;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The Load-Action on the editmask of a wiki file. In this action the actual edited wiki-file is locked and stored in the session context
 * of the user.
 */
public class D4wWikiFileMainTabLoadAction implements EditMaskLoadActionInterface
{
  /**
   * Load (or create, if it does not exist yet) the wiki-file, lock it and store it in the session context for later access.
   *
   * @param theEditMaskContext
   * @param theForm
   * @param theReq
   * @param theSessionController
   * @param theMapping
   * @return A message box forward if the wiki-file is locked or not editable, otherwise null.
   * @throws Exception
   */
  public ActionForward preLoadTabValues(EditMaskContext theEditMaskContext, GenericEditMaskActionForm theForm, HttpServletRequest theReq, SessionController theSessionController, ActionMapping theMapping)
    throws Exception
  {
    ActionForward actionForward = null;

    String objectId = theForm.getObjectIds();
    String folderId = theForm.getFolderId();
    String link = (String) theForm.getAttribute("wikiPath");
    D4wWikiFileClientBean d4wWikiFile = null;

    FolderObjectClientBean actualFolder = (FolderObjectClientBean) theSessionController.getGlobalObjectById(Long.valueOf(folderId));
    WikiUtils wikiUtils = new WikiUtils();
    wikiUtils.buildUpWikiInfo(theSessionController, actualFolder, link, null, false, objectId);
    if (wikiUtils.getWikiFile() != null)
    {
      d4wWikiFile = wikiUtils.getWikiFile();

      // A lock of either kind stops editing; the message box lists the full name of the file's
      // last modifier.
      if (d4wWikiFile.isLocked() || d4wWikiFile.isLockedForSession())
      {
        String lastModifier = d4wWikiFile.getLastModifier().getInfoUserProfile().getFullName();
        MsgBoxListBean listBean = new MsgBoxListBean(lastModifier);
        ArrayList lockerList = new ArrayList();
        lockerList.add(listBean);
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(theReq, theMapping);

        return msgBoxHelper.showActualFrameMsgBox("valdator.desk4web.editmask.wiki.WikiIsLocked", "", lockerList);
      }

      EditMaskHelper editMaskHelper = new EditMaskHelper();
      // A non-null forward here is the no-access message and ends the load before anything is
      // locked.
      actionForward = editMaskHelper.checkObjectEditAccess(theReq, theMapping, theSessionController, "" + d4wWikiFile.getId(), "valdator.d4w.editmask.forum.NoAccess");
      if (actionForward != null)
      {
        return actionForward;
      }

      InputStream contentStream = d4wWikiFile.getContentStream();
      String text = "";
      // A file without content opens with empty text instead of failing.
      if (contentStream != null)
      {
        StringUtils stringUtils = new StringUtils();
        text = stringUtils.streamToString(contentStream);
      }

      theForm.setAttribute("text", text);
      theForm.setAttribute("title", d4wWikiFile.getDescription());

      // The save action reads this flag; "false" makes it copy the current file into the versions
      // folder before overwriting.
      theForm.setAttribute("firstWikiFile", "false");
    }
    else
    {
      // Only the part after the last colon names the file, so a path "Docs:Setup" creates
      // "Setup.txt" with the title "Setup".
      String name = link;
      if (name != null && name.indexOf(":") != -1)
      {
        name = name.substring(name.lastIndexOf(":") + 1);
      }

      FolderObjectClientBean newFolder = null;
      if (link != null)
      {
        // With a path, the folders it names are built under the current folder; without one the
        // file goes into the parent WikiUtils resolved.
        newFolder = wikiUtils.buildFolderStructure(theSessionController, actualFolder, link);
      }
      else
      {
        newFolder = (FolderObjectClientBean) wikiUtils.getParent();
      }

      FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(theSessionController);
      fileSessionFacade.setWithTransaction(true);
      fileSessionFacade.setClassnameFromDestinationFolder(true);
      fileSessionFacade.setDestinationFolder(newFolder);
      fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + ".txt");

      d4wWikiFile = (D4wWikiFileClientBean) fileSessionFacade.create();

      // The new id replaces the form's object id at the end, so later requests address the created
      // file.
      objectId = "" + d4wWikiFile.getId();

      theForm.setAttribute("title", name);
      // "true" tells the save action not to version the empty file just created.
      theForm.setAttribute("firstWikiFile", "true");
    }
    RoiTransactionHandler rth = new RoiTransactionHandler();
    try
    {
      // The lock is taken in its own transaction; rth is cleared after end so the finally block
      // aborts only when begin, lock or end failed.
      rth.begin();
      d4wWikiFile.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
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
        rth.abort();
      }
    }
    // The same cache removal the save and close actions run is applied for this id before the new
    // callback is registered.
    WikiLockCacheRemoveCallBack.removeWikiFile(theSessionController, d4wWikiFile.getId());
    GenericEditMaskUtils utils = new GenericEditMaskUtils();
    SessionContext sc = utils.getSessionContext(theForm, theSessionController);
    sc.setCallBack(new WikiLockCacheRemoveCallBack());
    sc.setAttribute("wikiFile", d4wWikiFile);
    theForm.setObjectIds(objectId);
    theForm.setFolderId(folderId);
    return null;
  }

  /**
   * Nothing is needed after the tab values load.
   */
  public ActionForward postLoadTabValues(EditMaskContext theEditMaskContext, GenericEditMaskActionForm theForm, HttpServletRequest theReq, SessionController theSessionController, ActionMapping theMapping)
    throws Exception
  {
    return null;
  }
}
