package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Implements specific list functions of a generic object for a file list
 * CustomDisplayColumn.
 * 
 */
public class SearchListDisplayController extends DefaultDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    super.fillEntryBean(webContext, listEntryBean);
    // fillName dispatches virtually, so a subclass that overrides it supplies its own name here.
    fillName();
  }

}
