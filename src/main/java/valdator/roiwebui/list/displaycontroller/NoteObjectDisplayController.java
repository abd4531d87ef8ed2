/*
 * Fills a note list entry with its text content and owner name after the default filling. Both
 * values are computed only while still null, and a failure stores an empty string, so each is
 * worked out at most once per entry.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roiwebui.list.entrybeans.NoteObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class NoteObjectDisplayController extends DefaultDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    super.fillEntryBean(webContext, listEntryBean);

    fillContent();
    fillOwner();
  }

  public synchronized void fillContent() {

    NoteObjectEntryBean noteListEntry = (NoteObjectEntryBean) listEntryBean;
    if (noteListEntry.getContent() == null) {
      try {
        NoteObjectClientBean noteObject = (NoteObjectClientBean) listEntryBean.getObject();

        StringUtils su = new StringUtils();
        String content = su.streamToString(noteObject.getContentStream());
        content = su.encodeHtml(content);
        // Encoding runs first so the inserted line breaks stay markup; the replacement text \>
        // yields a plain >, so "a\nb" becomes "a<br >b".
        content = content.replaceAll("\n", "<br \\>");
        noteListEntry.setContent(content);
      } catch (Exception e) {
        noteListEntry.setContent("");
      }
    }
  }

  public synchronized void fillOwner() {

    NoteObjectEntryBean noteListEntry = (NoteObjectEntryBean) listEntryBean;
    if (noteListEntry.getOwner() == null) {
      try {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
        // A missing owner or profile throws inside the try and gives an empty owner.
        noteListEntry.setOwner(globalObject.getOwner().getInfoUserProfile().getFullName());
      } catch (Exception e) {
        noteListEntry.setOwner("");
      }
    }
  }
}
