/*
 * Builds the quick action buttons and the hint text of the portal window control bar. It looks up
 * the named quick action set and resolves each action definition to a control bean. Each action is
 * then checked for its object requirement, the object access rights and the parameter access
 * identifier, and the resulting QuickActionBean entries are stored in the form in the set's order.
 * An action that fails the object rights check is not dropped but shown disabled, with a
 * "_disabled" icon. Finally the window description is split at "||" into the description and the
 * hint.
 */
package valdator.roiwebui.portal.actions;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionDefBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionSetBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickActionControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickActionSetConfigurator;
import valdator.roiwebui.portal.actionforms.PortalWindowControlBarActionForm;
import valdator.roiwebui.portal.actionforms.QuickActionBean;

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
 * loads the quick actions and the hint text of the portal window control bar
 */
public class PortalWindowControlBarLoadAction extends Action
{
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
         ActionForward           actionForward     = login.checkSessionTimeOut(mapping);

         if (actionForward == null)
         {
            PortalWindowControlBarActionForm  actionForm        = (PortalWindowControlBarActionForm)form;
            
            // calculate the quick actions for that portal site: -------
            String set =  actionForm.getQuickActionSet();
            String objectIds = actionForm.getObjectIds();
            // These stderr prints run on every request, even when the set is empty.
            System.err.println("portalWindowControlBar (oid): " + objectIds);
            System.err.println("portalWindowControlBar (fid): " + actionForm.getFolderId());
            System.err.println("portalWindowControlBar: " + set);
            ArrayList quickActionList = new ArrayList();
            // A null or empty set name still leaves an empty, non-null list in the form.
            if(set != null && set.length() > 0)
            {
               // initialize the quick actions:
               QuickActionSetConfigurator qasc = new QuickActionSetConfigurator(request);
               QuickActionSetBean setBean = qasc.getQuickActionSetBean(set);
               if(setBean != null)
               {
                  ArrayList quickActions = setBean.getQuickActions();
                  if(quickActions != null)
                  {
                     int len = quickActions.size();
                     for(int i = 0; i < len; i++)
                     {
                        QuickActionDefBean qAction = (QuickActionDefBean)quickActions.get(i);
                        QuickActionControllerConfigurator qacc = new QuickActionControllerConfigurator(request);
                        QuickActionControlBean qacb = qacc.getQuickActionControlBean(qAction.getIdentifier());
                        // Definitions with no control bean are skipped without notice.
                        if(qacb != null)
                        {
                           boolean        isValid           = true;
                           GlobalObjectClientBean gocb = null;
                           
                           // are there object ids? (only the first one is used)
                           if(objectIds != null && objectIds.length() != 0)
                           {
                              // This overwrites objectIds itself, so later actions and every
                              // QuickActionBean get only the first id. Example: "12,34" becomes
                              // "12".
                              if(objectIds.indexOf(",") != -1)
                                 objectIds = objectIds.split(",")[0];
                              // A non-numeric id makes new Long throw, which the outer catch turns
                              // into a null forward.
                              gocb = login.getSessionController().getGlobalObjectById(new Long(objectIds));
                           }
                           
                           String icon = qacb.getIconImage();
                           
                           boolean noAccess = false;
                           // the action is only shown if it needs no object or the object was found
                           if(!qacb.getNeedsObjectId() || gocb != null)
                           {
                              if(gocb != null)
                              {
                                 DirectoryObjectClientBean user   = login.getSessionController().getLoginUser();
                                 
                                 // The access string is compared ignoring case. Values other than
                                 // "write" and "protected" leave isValid true, without any rights
                                 // check.
                                 if(qacb.getObjectAccess().equalsIgnoreCase("write"))
                                 {
                                     isValid = gocb.checkEffectiveAccess(user, 8L);
                                 }
                                 else if(qacb.getObjectAccess().equalsIgnoreCase("protected"))
                                 {
                                    isValid = gocb.checkEffectiveAccess(user, 16384L);
                                 }
                                 // no rights -> show the action disabled
                                 if(!isValid)
                                 {
                                    // The action is kept, flagged noAccess and given the disabled
                                    // icon variant. Example: "edit.png" becomes
                                    // "edit_disabled.png".
                                    isValid = true;
                                    noAccess = true;
                                    int dotIndex = icon.lastIndexOf(".");
                                     
                                    icon = icon.substring(0, dotIndex) + "_disabled" + icon.substring(dotIndex);
                                 }
                              }
                           }
                           else
                              isValid = false;
                           
                           // This also applies to actions flagged noAccess, since isValid was
                           // reset to true, so such an action can still be left out here.
                           if(isValid && qacb.getParameterAccessIdentifier() != null && qacb.getParameterAccessIdentifier().length() > 0)
                           {
                              ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
                              isValid = accessIdentHelper.getHasIdentifier(qacb.getParameterAccessIdentifier());
                           }

                           if(isValid)
                           {
                              QuickActionBean  qab    = new QuickActionBean();
                              qab.setNoAccess(noAccess);
                              qab.setAction(qacb.getAction());
                              // This holds only the first id, because of the split above.
                              qab.setObjectIds(objectIds);
                              qab.setSymbol(icon);
                              qab.setFolderId(actionForm.getFolderId());
                              qab.setHintText(qacb.getText());
                              quickActionList.add(qab);
                           }
                        }
                     }
                  }
               }
            }
            
            actionForm.setQuickActions(quickActionList);

            // the window description may carry a hint text after "||"
            String wd = actionForm.getWindowDescription();
            // Example: "Orders||Pick one" gives the description "Orders" and the hint "Pick one".
            // Any further "||" stays in the hint. Without "||" the description is unchanged and
            // the hint is "".
            if(wd != null && wd.indexOf("||") != -1)
            {
               String descr = wd.substring(0, wd.indexOf("||"));
               String hint  = wd.substring(wd.indexOf("||") + 2);
               actionForm.setHintText(hint);
               actionForm.setWindowDescription(descr);
            }
            else
            {
               actionForm.setHintText("");
            }
            actionForward = mapping.findForward("showPortalWindowControlBar");
         }
         
         return actionForward;
      }
      catch (Exception e)
      {
         // Any exception is printed to stderr and gives a null forward.
         e.printStackTrace(System.err);
         return null;
      }
   }
}
