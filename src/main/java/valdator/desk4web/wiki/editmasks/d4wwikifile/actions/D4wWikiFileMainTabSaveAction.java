/*
 * Saves the edited wiki page inside one transaction. The target file is resolved through WikiUtils
 * as in the load action. An existing file is first copied into a ".versions" folder, unless the
 * form marks it as just created, and then gets the new title and text, leaves the lock cache and
 * is unlocked. If no file is found, a new one is created with the title and text. After saving,
 * postSaveTabValues passes close and refresh information to the mask through the request.
 */
package valdator.desk4web.wiki.editmasks.d4wwikifile.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.common.WikiUtils;
import valdator.desk4web.wiki.editmasks.d4wwikifile.cache.WikiLockCacheRemoveCallBack;
import valdator.desk4web.wiki.ejb.client.beans.D4wWikiFileClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The save-action on the editmask of a wiki file. In this action will be saved the actual edited wiki-file.
 */
public class D4wWikiFileMainTabSaveAction implements EditMaskSaveActionInterface
{
  /**
   * Save the wikifile. An existing file is first copied into the versions folder, then title and text are written and the file is
   * unlocked. If the file does not exist yet, it is created.
   *
   * @param theEditMaskContext
   * @param theForm
   * @param theReq
   * @param theSessionController
   * @param theMapping
   * @return always null
   * @throws Exception
   */
  public ActionForward preSaveTabValues(EditMaskContext theEditMaskContext, GenericEditMaskActionForm theForm, HttpServletRequest theReq, SessionController theSessionController, ActionMapping theMapping)
    throws Exception
  {
    ActionForward actionForward = null;

    String objectId = theForm.getObjectIds();
    String folderId = theForm.getFolderId();
    String link = (String) theForm.getAttribute("wikiPath");

    // An empty path is treated like a missing one so the same branches apply to both.
    if (link != null && link.length() == 0)
    {
      link = null;
    }

    GlobalObjectClientBean parentObject = null;
    String path = null;

    WikiUtils wikiUtils = new WikiUtils();

    FolderObjectClientBean actualFolder = (FolderObjectClientBean) theSessionController.getGlobalObjectById(Long.valueOf(folderId));
    // Resolution happens before the transaction starts, so only folder building, versioning and
    // writing run inside it.
    wikiUtils.buildUpWikiInfo(theSessionController, actualFolder, link, null, false, objectId);

    RoiTransactionHandler rth = new RoiTransactionHandler();
    rth.begin();
    StringUtils strU = new StringUtils();
    try
    {
      FolderObjectClientBean lastFolder = null;

      if (link != null)
      {
        // Folders named by the path are built if absent; without a path the resolved parent is
        // used.
        lastFolder = wikiUtils.buildFolderStructure(theSessionController, actualFolder, link);
      }
      else
      {
        lastFolder = (FolderObjectClientBean) wikiUtils.getParent();
      }

      if (wikiUtils.getWikiFile() != null)
      {
        // The versions folder is created on the first save that needs it, beside the file, where
        // the history and restore actions look for it.
        FolderObjectClientBean versionFolder = (FolderObjectClientBean) theSessionController.findGlobalObjectByPath(lastFolder, ".versions");
        if (versionFolder == null)
        {
          FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(theSessionController);
          folderSessionFacade.setClassnameFromDestinationFolder(true);
          folderSessionFacade.setDestinationFolder(lastFolder);
          folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, ".versions");

          versionFolder = (FolderObjectClientBean) folderSessionFacade.create();
        }

        D4wWikiFileClientBean actualWiki = wikiUtils.getWikiFile();
        // The load action sets this attribute; if it is missing, equals is called on null and the
        // save fails.
        if (!theForm.getAttribute("firstWikiFile").equals("true"))
        {
          GlobalObjectClientBeanDefinition toDef = (GlobalObjectClientBeanDefinition) actualWiki.getDefinition(theSessionController);

          toDef.setAcl(versionFolder.getAcl());
          // The version copy takes both ACL and scope ACLs from the versions folder rather than
          // keeping the file's own.
          toDef.setScopeAcls(versionFolder.getScopeAclsById());

          // A file "Setup.txt" saved at 123 ms gets the version "Setup.txt_123.txt", which the
          // restore action cuts back to "Setup.txt" at the last "_".
          toDef.setName(actualWiki.getName() + "_" + System.currentTimeMillis() + ".txt");
          toDef.setAttribute("WIKIVERSION", AttributeValue.newAttributeValueObject("true"));
          toDef.setSystemOption("doNotEA", "");
          toDef.setAddToFolderOption(versionFolder);

          GlobalObjectClientBean versionWiki = (GlobalObjectClientBean) actualWiki.copy(toDef);

          AccessCounterUtils acu = new AccessCounterUtils(theSessionController);
          // Access counter user objects are moved from the current file to the new version copy.
          acu.moveAccessCounterUserObjects(actualWiki, (ContentInterface) versionWiki);

        }
        FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(theSessionController);
        fileSessionFacade.setGlobalObject(actualWiki);

        fileSessionFacade.setWithTransaction(true);

        // The update writes the form's title as description and its text as content; the returned
        // bean replaces actualWiki.
        fileSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, (String) theForm.getAttribute("title"));

        fileSessionFacade.setContentStream(strU.stringToStream((String) theForm.getAttribute("text")));

        actualWiki = (D4wWikiFileClientBean) fileSessionFacade.update();
        // Removal from the lock cache and unlock end the session lock taken by the load action.
        WikiLockCacheRemoveCallBack.removeWikiFile(theSessionController, actualWiki.getId());
        actualWiki.unlock();
      }
      else
      {
        // As in the load action, only the part after the last colon names the new file.
        String name = link;
        if (name != null && name.indexOf(":") != -1)
        {
          name = name.substring(name.lastIndexOf(":") + 1);
        }
        FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(theSessionController);
        fileSessionFacade.setClassnameFromDestinationFolder(true);
        fileSessionFacade.setDestinationFolder(lastFolder);
        fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + ".txt");
        fileSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, (String) theForm.getAttribute("title"));
        fileSessionFacade.setContentStream(strU.stringToStream((String) theForm.getAttribute("text")));

        fileSessionFacade.create();
      }

      // rth is cleared after end so the finally block aborts only on failure, and an error from
      // abort is swallowed so the original exception propagates.
      rth.end();
      rth = null;
    }
    catch (Exception ex)
    {
      throw ex;
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception exx)
      {
      }
    }
    return null;
  }

  public ActionForward postSaveTabValues(EditMaskContext theEditMaskContext, GenericEditMaskActionForm theForm, HttpServletRequest theReq, SessionController theSessionController, ActionMapping theMapping)
    throws Exception
  {
//close form and reload main form
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // The tab and portal tab numbers tell the mask which tab to close and which view to refresh;
    // the bean reaches the page as the "CloseTabInfoBean" request attribute.
    closeTabInfo.setActualTabNumber(theForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(theForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
//add to request-attribute
    theReq.setAttribute("CloseTabInfoBean", closeTabInfo);

    return null;
  }
}
