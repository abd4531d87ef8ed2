/*
 * Builds the note list of an object view. Only the first id of the comma-separated objectIds is
 * used. That object's notes are wrapped in NoteObjectsItemContainer entries, turned into list
 * items by BaseListLoadHelper and stored in the form under noteItemList.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.objectinfo.common.NoteObjectsItemContainer;
import valdator.webcomponents.common.WebContext;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the notes of the first object into the action form (noteItemList), one entry per note
 * through the list controllers of the area NoteObjectsView.
 */
public class NoteObjectsTabLoadAction implements ViewMaskLoadActionInterface {

  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception {
    // Without objectIds nothing is stored and the load continues.
    if(actionForm.getObjectIds() != null) {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // An objectIds of "15,22" loads only object 15; the id must be numeric, or new Long throws.
      GlobalObjectClientBean globalObject = controller.getGlobalObjectById(new Long(st.nextElement().toString()));
      NoteObjectClientBean[] notes = globalObject.getNotes();
      // Null notes give an empty container array, so an empty list is still stored.
      int len = notes != null ? notes.length : 0;
      NoteObjectsItemContainer[] itemContainer = new NoteObjectsItemContainer[len];
      for (int i = 0; i < len; i++) {
        itemContainer[i] = new NoteObjectsItemContainer(notes[i], globalObject, null);
      }
      BaseListLoadHelper listHelper = new BaseListLoadHelper(WebContext.getInstance(request), request);
      actionForm.setAttribute("noteItemList", listHelper.getItemList(null, itemContainer, 0, 20000));
    }
    // Always null, so this tab never ends the load.
    return null;
  }
}
