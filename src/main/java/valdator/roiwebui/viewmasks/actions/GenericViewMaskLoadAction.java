/*
 * A Struts action that fills a GenericViewMaskActionForm for the view mask named in the form and
 * decides where to forward. After the session timeout check, it loads the mask configuration and
 * copies the main and button tiles. It resolves the first object id to a global object, or else to
 * an internal object, and sets the access flags from the global object. Next it adds a TabInfoBean
 * for each configured tab that passes the parameter access and condition checks, and runs that
 * tab's load action, which may return a forward. Finally it forwards to the configured page or to
 * "showViewMask".
 */
package valdator.roiwebui.viewmasks.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ConditionHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.locking.common.LockHelper;
import valdator.roiwebui.pagecontrol.beans.ViewMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskTabControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ViewMaskControllerConfigurator;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;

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

public class GenericViewMaskLoadAction extends Action
{

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      //+++ Check session timeout
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      // A non-null forward means the session timed out; the whole loading block is then skipped
      // and this forward is returned at the end.
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(mapping);
      //--- Check session timeout

      GenericViewMaskActionForm actionForm = (GenericViewMaskActionForm) form;

      if (actionForward == null)
      {
        SessionController roiControl = roiWebUILogin.getSessionController();

        ViewMaskControllerConfigurator viewMaskControllerConfigurator = new ViewMaskControllerConfigurator(request);

        ViewMaskControlBean viewMaskControl = viewMaskControllerConfigurator.getViewMaskControlBean(actionForm.getViewMaskName());

        actionForm.setMainTile(viewMaskControl.getMainTile());
        actionForm.setButtonTile(viewMaskControl.getButtonTile());

        // Get open tab name from action form
        String openTabName = actionForm.getOpenTabName();

        GlobalObjectClientBean globalObject = null;
        InternalObjectClientBean internalObject = null;

        //check effective object access
        if (actionForm.getObjectIds() != null)
        {
          // Only the first comma-separated id is used, so "101,102" loads object 101. An empty id
          // string makes nextElement throw, and the outer catch then returns null.
          StringTokenizer tokenizer = new StringTokenizer(actionForm.getObjectIds(), ",");
          String objectId = tokenizer.nextElement().toString();
          
          try
          {
            // A failed global lookup is ignored so that the same id can be tried as an internal
            // object.
            globalObject = roiControl.getGlobalObjectById(new Long(objectId));
          }
          catch (Exception ex)
          {
          }
          
          if (null == globalObject)
          {
            try
            {
              // If this lookup also throws, the request ends with the "closeTab" forward. If it
              // succeeds, globalObject stays null, all access flags stay false, and the tab
              // conditions are checked against null.
              internalObject = roiControl.getInternalObjectById(new Long(objectId));
            }
            catch (Exception ex)
            {
              return mapping.findForward("closeTab");
            }
          }
          
          // The access checks run from the broadest to the narrowest, and each level also sets the
          // lower flags. The first branch sets all three flags, the write branch sets write and
          // protected, and the last branch sets protected only.
          if (globalObject != null && globalObject.checkEffectiveAccess(16L))
          {
            actionForm.setHasFullAccess(true);
            actionForm.setHasProtectedAccess(true);
            actionForm.setHasWriteAccess(true);
          }
          else if (globalObject != null && globalObject.checkEffectiveAccess(LockHelper.WRITE_ACCESS))
          {
            actionForm.setHasProtectedAccess(true);
            actionForm.setHasWriteAccess(true);
          }
          else if (globalObject != null && globalObject.checkEffectiveAccess(16384L))
          {
            actionForm.setHasProtectedAccess(true);
          }
        }

        ArrayList tabs = viewMaskControl.getTabs();
        int len = tabs.size();

        ViewMaskContext viewMaskContext = new ViewMaskContext();

        // get all params
        ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);

        for (int i = 0; i < len; i++)
        {
          // A tab is included only if it has no parameter access identifier or the request carries
          // that identifier, and only if ConditionHelper accepts its conditions for the resolved
          // global object.
          ViewMaskTabControlBean tabControl = (ViewMaskTabControlBean) tabs.get(i);

          // Check the access rights for the given tab
          if (tabControl.getParameterAccessIdentifier() == null || accessIdentHelper.getHasIdentifier(tabControl.getParameterAccessIdentifier()))
          {
            // Check if the tab should be loaded in the actual viewMask
            boolean isValid = ConditionHelper.checkCondition(tabControl.getConditions(), globalObject, null);

            // if tab could be loaded
            if (isValid)
            {
              TabInfoBean tab = new TabInfoBean();

              // set tab parameters
              tab.setTabName(tabControl.getName());
              tab.setTabTextKey(tabControl.getTextKey());
              tab.setTabTile(tabControl.getTabTile());

              tab.setParameterBean(tabControl.getParameterBean());
              tab.setIsActiveTab(tabControl.isTabActive());

              // The bean is added before its active flag is adjusted, and the adjustments below
              // change this same stored object.
              actionForm.addTab(tab);

              // set the new tab (if set)
              if (openTabName != null && tab.getTabName() != null)
              {
                // openTabName is matched without its "Tab_" prefix and ignoring case. For example,
                // "details" activates "Tab_Details" and deactivates every other tab, overriding
                // their configured flags.
                if (tab.getTabName().equalsIgnoreCase("Tab_" + openTabName))
                {
                  tab.setIsActiveTab(true);
                }
                else
                {
                  tab.setIsActiveTab(false);
                }
              }

              // The first four characters are removed before the name is written back, so
              // "Tab_Details" is stored as "Details". If several tabs are active, the last one
              // wins.
              if (tab.getIsActiveTab() == true)
                actionForm.setOpenTabName(tab.getTabName().substring(4));

              if (tabControl.getTabLoadActionInterface() != null)
              {
                // One context is shared by all tabs; its "tabControl" attribute is replaced before
                // each tab's load action runs.
                viewMaskContext.setAttribute("tabControl", tabControl);
                // A non-null forward from a load action is returned at once, so later tabs are
                // neither added nor loaded.
                actionForward = tabControl.getTabLoadActionInterface().loadTabValues(viewMaskContext, actionForm, request, roiControl, mapping);
              }

              // forward if the tab load action returned one
              if (actionForward != null)
                return actionForward;
            }
          }
        }

        if(viewMaskControl.getForwardPage()!=null)
        {
          // A configured forward page takes precedence over the "showViewMask" mapping; an unnamed
          // forward to that path is built without a redirect.
          actionForward = new ActionForward(null, viewMaskControl.getForwardPage(), false, true);
          return actionForward;          
        }
        actionForward = mapping.findForward("showViewMask");
      }

      return actionForward;
    }
    catch (Exception ex)
    {
      // Any exception is printed to standard error and null is returned, which Struts treats as a
      // response that has already been handled.
      ex.printStackTrace(System.err);
    }

    return null;
  }
}
