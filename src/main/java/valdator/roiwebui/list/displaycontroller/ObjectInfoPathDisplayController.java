/*
 * Adds no columns of its own: after the default filling it passes the same entry to the inherited
 * setEntryBean.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class ObjectInfoPathDisplayController extends DefaultDisplayController {

  public ObjectInfoPathDisplayController() {
    super();
  }

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    super.fillEntryBean(webContext, listEntryBean);
    setEntryBean(listEntryBean);
  }

}
