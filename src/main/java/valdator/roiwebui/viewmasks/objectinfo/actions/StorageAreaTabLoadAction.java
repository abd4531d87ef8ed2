/*
 * Fills two list attributes of the form from the first id in objectIds: storageAreaItemList
 * through StorageAreaListLoadHelper and storageAreaAllItemList through
 * StorageAreaAllListLoadHelper. Each helper first builds its item container from the object, the
 * second also using the controller. Each then turns that container into list items with the same
 * getItemList arguments.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.StorageAreaAllListLoadHelper;
import valdator.roiwebui.list.loadhelper.StorageAreaListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the storage areas of the first object into the action form: the folders it is filed in
 * (storageAreaItemList) and the other paths that lead to it (storageAreaAllItemList).
 */
public class StorageAreaTabLoadAction implements ViewMaskLoadActionInterface {

  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception {
    // Without objectIds both attributes stay as they were and the load goes on.
    if(actionForm.getObjectIds() != null) {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // For "15,22" only object 15 is used; a non-numeric id makes new Long throw.
      GlobalObjectClientBean globalObject = controller.getGlobalObjectById(new Long(st.nextElement().toString()));
      // One WebContext, taken from the session, serves both helpers.
      WebContext webContext = WebContext.getInstance(request);
      StorageAreaListLoadHelper listHelper = new StorageAreaListLoadHelper(webContext, request);
      actionForm.setAttribute("storageAreaItemList", listHelper.getItemList(null, listHelper.getItemContainer(globalObject), 0, 20000));
      StorageAreaAllListLoadHelper allListHelper = new StorageAreaAllListLoadHelper(webContext, request);
      actionForm.setAttribute("storageAreaAllItemList",
          allListHelper.getItemList(null, allListHelper.getItemContainer(globalObject, controller), 0, 20000));
    }
    // Always null, so the load continues after this tab.
    return null;
  }
}
