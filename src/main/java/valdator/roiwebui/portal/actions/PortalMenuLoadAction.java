/*
 * Builds the portal menu for the logged-in user and stores it in the PortalMenuActionForm. It
 * picks the mandator's menu folder when the locale variant names one that can be found, and
 * otherwise the default folder. It reads that folder's main entries sorted by SORTORDER and
 * appends the user's bookmark items after them. If the form has no menu id, it restores the id
 * saved in the user's profile. Each main entry and its sub entries are turned into menu beans, and
 * entries the user's access identifiers do not allow are dropped. Last, it marks the active entry
 * and forwards to "showPortalMenu".
 */
package valdator.roiwebui.portal.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.roiwebui.portal.actionforms.PortalMenuActionForm;
import valdator.roiwebui.portal.common.PortalMenuEntryBean;
import valdator.roiwebui.portal.common.PortalMenuHelper;
import valdator.roiwebui.portal.common.PortalMenuMainEntryBean;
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
 * user entry point to web menu -> shows the portal menu
 */
public class PortalMenuLoadAction extends Action
{
   /**
    * Returns the timeout forward unchanged when the session has expired, otherwise
    * "showPortalMenu". Any exception is printed to stderr and gives a null forward.
    */
   public ActionForward execute(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
      throws IOException, ServletException
   {
      try
      {
         RoiWebUILogin           login             = RoiWebUILogin.getInstance(request);
         // A non-null forward means the session has timed out; the menu is then not built and that
         // forward is returned as it is.
         ActionForward           actionForward     = login.checkSessionTimeOut(mapping);
      
         if (actionForward == null)
         {
            PortalMenuActionForm    actionForm     = (PortalMenuActionForm) form;
            actionForm.setMenuHasBeenUpdated(false);
            // Cleared so that the first visible main entry found in the loop becomes the interim
            // actual entry. setNewActualMenuEntry later calls setSelected(false) on it, so at
            // least one visible main entry has to exist by then.
            actionForm.setActualMainMenuEntry(null);
            
            // a mandator may have its own menu folder below the portal menu folder;
            // otherwise the default menu is loaded
            SessionController       sessionController = login.getSessionController();
            FolderObjectClientBean  folder            = null;
            
            try
            {
               // the locale variant identifies the mandator
               String mandatorIdent = WebContext.getInstance(request).getLocale().getVariant();
               // An empty or null variant skips the lookup. Any exception from the lookup also
               // leaves folder null, so the default menu is used.
               if(mandatorIdent != null && mandatorIdent.length() > 0)
                  folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/" + mandatorIdent);
            }
            catch (Exception e)
            {
               // do nothing -> folder is null -> then take the default menu
            }
            
            if(folder == null)
            {
               // load the default menu:
               folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/DefaultMandator");
            }
            
            // The same sort specification is reused for the bookmark folder below, so bookmarks
            // are ordered by the same SORTORDER attribute.
            SortSpecification sortSpec = new SortSpecification
                (
                   new String[] {MenuEntryMainClientBean.CLASS_NAME}, 
                   new String[] {"SORTORDER"},
                   new int[] {2}
                );
            
            folder.setSortSpecification(sortSpec);
            GlobalObjectClientBean mainMenus[] = folder.getItems();

            ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(request);
            
            // helper object to check for user´s access rights
            ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);

            // load the bookmarks for the user:
            FolderObjectClientBean  bookmarkFolder = null;

            try
            {
               // The path is built from the login user's name. Any failure leaves bookmarkFolder
               // null, and the menu is then built without bookmarks.
               bookmarkFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/" +  sessionController.getLoginUser().getName() + "/MyAdmin/MyBookmarks");
            }
            catch (Exception e)
            {
               // do nothing
            }
            
            if(bookmarkFolder != null)
            {
               bookmarkFolder.setSortSpecification(sortSpec);
               GlobalObjectClientBean mainMenuBookmark[] = bookmarkFolder.getItems();
               if(mainMenuBookmark != null)
               {
                  int len = mainMenuBookmark.length;
                  int len1 = mainMenus.length;
                  // Example: 5 folder entries and 2 bookmarks give an array of 7, with the
                  // bookmarks at indices 5 and 6. Bookmarks therefore always come after the
                  // folder's own entries.
                  GlobalObjectClientBean[] newMainMenus = new GlobalObjectClientBean[len + len1];
                  for(int i = 0; i < len1; i++)
                     newMainMenus[i] = mainMenus[i];
                  for(int i = 0; i < len; i++)
                     newMainMenus[i+len1] = mainMenuBookmark[i];
                  mainMenus = newMainMenus;
               }
            }
            
            // try to initialize the portal menu with the menu entry of the last session:
            if(actionForm.getActualMenuId() == 0)
            {
               // Runs only when the form has no menu id yet (0), so an id already in the form
               // takes precedence over the stored one.
               AppUserProfileObjectClientBean   aupocb   = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.LastPortalMenu");
               if(aupocb != null)
               {
                  try
                  {
                     // A value that cannot be parsed as a long leaves the id at 0, and the first
                     // visible main entry is selected later.
                     long actualMenuId = new Long(aupocb.getAppValue()).longValue();
                     actionForm.setActualMenuId(actualMenuId);
                  }
                  catch (Exception e)
                  {
                     // do nothing, take the first menu as an default
                  }
               }
            }
            
            // Items that are not PortalMenuEntryMainClientBean, which can include bookmark items,
            // are skipped entirely and produce no menu bean.
            int len  = mainMenus.length;
            ArrayList alMain = new ArrayList();
            boolean menuIsActive = false;
            
            for (int i = 0; i < len; i++)
            {
               if(mainMenus[i] instanceof PortalMenuEntryMainClientBean)
               {
                  PortalMenuMainEntryBean       mebMain     = new PortalMenuMainEntryBean();
                  MenuEntryMainClientBean       mainEntry   = (MenuEntryMainClientBean) mainMenus[i];
                  
                  // get the last menu entry (it is preselected then)
                  if(actionForm.getActualMenuId() == mainEntry.getId().longValue())
                  {
                     // Set as soon as the id matches, even if the access check further down then
                     // hides this entry.
                     menuIsActive = true;
                     mebMain.setSelected(true);
                  }
                  
                  mebMain.setId(mainEntry.getId());

                  // inkl. check of access rights of that main menu
                  mebMain.setMenuTextKey(mainEntry.getTextKey());
                  // With no configuration bean, the access identifier stays "" and the default
                  // icon "folder_yellow_open.png" is used.
                  ParameterControlBean mainParameterBean = configurator.getParameterControlBean(mainEntry.getParameterIdentifier());
                  // Starts as "" rather than null. With no bean, visibility is therefore decided
                  // by getHasIdentifier(""), and only a null identifier from a bean skips the
                  // check.
                  String accessIdentifier = "";
                  if(mainParameterBean != null)
                  {
                     accessIdentifier = mainParameterBean.getParameterAccessIdentifier();
                     mebMain.setParameterAccessIdentifier(accessIdentifier);
                  }
                  if(mainParameterBean != null && mainParameterBean.getParameters().get("IconImage") != null)
                     mebMain.setImageName((String)mainParameterBean.getParameters().get("IconImage"));
                  else
                     mebMain.setImageName("folder_yellow_open.png");
                  
                  if(accessIdentifier == null || accessIdentHelper.getHasIdentifier(accessIdentifier))
                  {
                     // user is allowed to see this menu:
                     if(actionForm.getActualMainMenuEntry() == null)
                        actionForm.setActualMainMenuEntry(mebMain);
                     // A main entry the user may not see is still given its sub entries below, but
                     // it is never added to the list.
                     alMain.add(mebMain);
                  }
                  
                  // load the sub entries of this main menu:
                  ArrayList alSub = new ArrayList();
                  // Sub entries are sorted by the same SORTORDER attribute, restricted to the
                  // MenuEntryClientBean class.
                  SortSpecification sortSpecSub = new SortSpecification
                     (
                        new String[] {MenuEntryClientBean.CLASS_NAME}, 
                        new String[] {"SORTORDER"},
                        new int[] {2}
                     );
                  
                  mainEntry.setSortSpecification(sortSpecSub);                  
                  GlobalObjectClientBean subMenus[] = mainEntry.getItems();
                  if(subMenus != null)
                  {
                     int lenj = subMenus.length;
                     for (int j = 0; j < lenj; j++)
                     {
                        PortalMenuEntryBean mebSub    = new PortalMenuEntryBean();
                        MenuEntryClientBean subEntry  = (MenuEntryClientBean)subMenus[j];
                        mebSub.setId(subEntry.getId());
                        mebSub.setMenuTextKey(subEntry.getTextKey());
                        String parameterIdentifier = subEntry.getParameterIdentifier();
                        // A null identifier is replaced by "undefined" so that the configuration
                        // lookup and the sub bean always get a non-null key.
                        if(parameterIdentifier == null)
                           parameterIdentifier = "undefined";
                        mebSub.setParameterIdentifier(parameterIdentifier);
                        
                        
                        // add default values for XML based entries:
                        ParameterControlBean parameterBean = null;
                        parameterBean = configurator.getParameterControlBean(parameterIdentifier);

                        // ParameterBean is a custom bean
                        // check if there are custom parameters in configuration xml
                        // -> if yes, reload them with the custom class
                        if(parameterBean == null || parameterBean.getIsCustom())
                        {
                           // Used when the configuration has no bean for the identifier or marks
                           // it as custom. The helper's result is flagged custom whenever it is
                           // non-null.
                           PortalMenuHelper pmh = new PortalMenuHelper();
                           parameterBean = pmh.loadCustomParameters(parameterIdentifier, subEntry, configurator);

                           if(parameterBean != null)
                           {
                              parameterBean.setIsCustom(true);
                           }
                        }
                        // Reset for each sub entry, with the same rule as for main entries: a null
                        // identifier means visible, and "" still goes through the check.
                        accessIdentifier = "";
                        if(parameterBean != null)
                        {
                           // The icon is taken from the IconImage parameter even if that is null.
                           // The default "folder_small.gif" is used only when there is no bean at
                           // all.
                           mebSub.setImageName((String)parameterBean.getParameters().get("IconImage"));
                           accessIdentifier = parameterBean.getParameterAccessIdentifier();
                           mebSub.setParameterAccessIdentifier(accessIdentifier);

                        }
                        else
                        {
                           mebSub.setImageName("folder_small.gif");
                        }
                        
                        if(accessIdentifier == null || accessIdentHelper.getHasIdentifier(accessIdentifier))
                           alSub.add(mebSub);
                     }
                  }
                  // The sub entry list is attached even when it is empty or every sub entry was
                  // filtered out.
                  mebMain.setSubMenuEntries(alSub);
               }
            }
            
            // Example: a saved id of 42 that no longer exists leaves menuIsActive false. The id
            // becomes 0, and setNewActualMenuEntry then matches index 0 because of its (id == 0 &&
            // i == 0) rule.
            if(!menuIsActive)
               actionForm.setActualMenuId(0);
            actionForm.setMainMenuList(alMain);
            // Must come after setMainMenuList because it searches that list. It deselects the
            // interim actual entry and selects the matching one.
            actionForm.setNewActualMenuEntry(actionForm.getActualMenuId());
            actionForward = mapping.findForward("showPortalMenu");
         }
         return actionForward;
      }
      catch (Exception e)
      {
         // Any failure, including a missing default folder, ends here and gives a null forward.
         e.printStackTrace(System.err);
         return null;
      }
   }
}
