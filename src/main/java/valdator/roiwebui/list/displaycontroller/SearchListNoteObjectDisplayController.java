/*
 * Fills a note entry of a search result list with HTML content, owner name and creation date after
 * the search list's default filling. Content and owner are kept in generic attributes and computed
 * only while absent; failures store an empty string, which also stops later retries. The date is
 * overwritten on every call.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListNoteObjectDisplayController extends SearchListDisplayController {

    public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
      super.fillEntryBean(webContext, listEntryBean);

      fillContent();
      fillOwner();
      fillDate();
    }
    
  public synchronized void fillContent() {
    if (listEntryBean.getAttribute("content") == null) {
      try {
        NoteObjectClientBean noteObject = (NoteObjectClientBean) listEntryBean.getObject();
        StringUtils su = new StringUtils();
        String content = su.streamToString(noteObject.getContentStream());
        content = su.encodeHtml(content);
        // Encoded first so only the inserted breaks are markup; each newline becomes <br > because
        // \> in the replacement stands for a plain >.
        content = content.replaceAll("\n", "<br \\>");
        listEntryBean.setAttribute("content", content);
      } catch (Exception e) {
        listEntryBean.setAttribute("content", "");
      }
    }
  }
  
  public synchronized void fillOwner() {
    if (listEntryBean.getAttribute("owner") == null) {
      try {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
        listEntryBean.setAttribute("owner", globalObject.getOwner().getInfoUserProfile()
            .getFullName());
      } catch (Exception e) {
        listEntryBean.setAttribute("owner", "");
      }
    }
  }
  
  public synchronized void fillDate() {
    try {
      GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
      // Uses the creation date, not a sent date, and sets null if it cannot be read.
      listEntryBean.setDate(globalObject.getCreateDate());
    } catch (Exception e1) {
      listEntryBean.setDate(null);
    }
  }
}
