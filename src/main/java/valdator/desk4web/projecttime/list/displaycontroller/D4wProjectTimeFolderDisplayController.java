package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for project time folders
 * 
 */
public class D4wProjectTimeFolderDisplayController extends DefaultDisplayController
{

  /**
   * fill all values in the list entry bean
   * 
   * @param webContext
   *          web context
   * @param entryBean
   *          entry bean
   */
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    // The base fill runs first. Only name and description are filled on top of it for folders.
    super.fillEntryBean(webContext, entryBean);
    // now fill the values like in the list entry bean overwriting all inherited methods
    this.fillName();
    this.fillDescription();
  }
}
