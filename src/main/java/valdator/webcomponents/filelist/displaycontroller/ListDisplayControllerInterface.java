/*
 * OpenListArrayList calls this when an entry is first read, once for the entry and once for its
 * sub-entry.
 */
package valdator.webcomponents.filelist.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Fills the display fields of a list entry when it is shown.
 */
public interface ListDisplayControllerInterface {

    public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception;
}
