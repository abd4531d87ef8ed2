/*
 * Loads the attachment list of the first object named in the form's comma-separated id list and
 * puts it on the form for the view. The object is fetched through the session controller. An
 * ObjectInfoPathListLoadHelper built from the request's web context turns it into item containers,
 * and the same helper converts those containers into the item list.
 */
package valdator.roiwebui.viewmasks.attachmentstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.ObjectInfoPathListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This helper class is used to load the attachment item list of an object into the action form
 */
public class AttachmentsTabLoadAction implements ViewMaskLoadActionInterface {

  /**
   * Loads the attachment item list of the stored object into the action form.
   *
   * @param viewMaskContext the view mask context
   * @param actionForm      the action form
   * @param request         the HttpServletRequest
   * @param controller      the SessionController
   * @param mapping         the ActionMapping
   * @return always null, the values are accessible over the action form
   * @throws Exception
   */
  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception {
    // Check if the objectId is set. If not we do nothing.
    if(actionForm.getObjectIds() != null) {
      // Get the first objectId in the objectIds list
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first id counts: for "12,34" object 12 is loaded. An empty id string makes
      // nextElement throw NoSuchElementException, and a non-numeric id fails in the Long
      // constructor with NumberFormatException.
      String objectId = st.nextElement().toString();
      // Get the object from the server by the objectId
      GlobalObjectClientBean globalObject = controller.getGlobalObjectById(new Long(objectId));
      // Create the ObjectInfoPathListLoadHelper
      ObjectInfoPathListLoadHelper listHelper = new ObjectInfoPathListLoadHelper(WebContext.getInstance(request), request);
      // Get the ObjectInfoPathItemContainer for the object
      ObjectInfoPathItemContainer itemContainer[] =
          listHelper.getItemContainer(globalObject, false);
      // Starts empty so that the form attribute is always set, even when the helper finds no
      // containers.
      ArrayList itemList = new ArrayList();
      if (itemContainer != null) {
        // Retrieve the ItemList as an ArrayList
        itemList =
            listHelper.getItemList(null, itemContainer, 0, 20000);
      }
      actionForm.setAttribute("attachmentItemList", itemList);
    }
    // Returning null leaves navigation to the caller; the result reaches the view only through the
    // form attribute.
    return null;
  }
}
