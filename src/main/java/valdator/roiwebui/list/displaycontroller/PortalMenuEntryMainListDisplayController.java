/*
 * Fills a main portal menu entry by running the default filling and then setting its display name.
 * The name is the localized text for the entry's text key, taken in the web context's locale.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Implements specific list functions of a portal menu main enty for a file list
 * CustomDisplayColumn.
 * 
 */
public class PortalMenuEntryMainListDisplayController extends DefaultDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    super.fillEntryBean(webContext, listEntryBean);

    fillName();
  }

  public synchronized void fillName() {
    PortalMenuEntryMainEntryBean portalListEntry = (PortalMenuEntryMainEntryBean) listEntryBean;
    try {
      PortalMenuEntryMainClientBean portalObject = (PortalMenuEntryMainClientBean) listEntryBean.getObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      String displayName = wrp.getText(listEntryBean.getWebContext().getLocale(), portalObject.getTextKey());
      portalListEntry.setDisplayName(displayName);
    } catch (Exception e) {
      // Any exception in the lookup, such as a missing web context, shows the literal Error as the
      // name instead of propagating.
      portalListEntry.setDisplayName("Error");
    }
  }
}
