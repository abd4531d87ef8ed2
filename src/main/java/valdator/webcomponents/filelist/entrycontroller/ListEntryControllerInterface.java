/*
 * The first stage of building an entry: it returns the bean for the object, and a
 * ListDisplayControllerInterface fills the display fields later.
 */
package valdator.webcomponents.filelist.entrycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Creates the entry bean of a list item with its cheap fields.
 */
public interface ListEntryControllerInterface {

    public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception;
}
