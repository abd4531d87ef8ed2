/*
 * Fills a portal menu entry for a list. After the default filling it copies the parameter
 * identifier and looks up a localized display name by the entry's text key. The symbol comes from
 * the entry's IconImage parameter.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Implements specific list functions of a portal menu enty for a file list
 * CustomDisplayColumn.
 * 
 */
public class PortalMenuEntryListDisplayController extends DefaultDisplayController {

  public void fillEntryBean(WebContext webContext, ListEntryBean listEntryBean) throws Exception {
    super.fillEntryBean(webContext, listEntryBean);

    PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) listEntryBean.getObject();
    PortalMenuEntryEntryBean portalListEntry = (PortalMenuEntryEntryBean) listEntryBean;
    portalListEntry.setParameterIdentifier(portalObject.getParameterIdentifier());

    fillName();
  }

  /**
   * Fill the symbol from the IconImage parameter of the menu entry.
   */
  @Override
  protected void fillSymbol() throws Exception {
    PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) listEntryBean.getObject();

    String[] paramNames = portalObject.getParameterNames();
    if (paramNames != null) {
      int len = paramNames.length;
      for (int i = 0; i < len; i++) {
        // Parameter names and values are parallel arrays, the name match ignores case and the
        // first match wins. Example: names {Target, IconImage} and values {x, home.gif} give
        // icons/small/home.gif.
        if (paramNames[i].equalsIgnoreCase("IconImage")) {
          listEntryBean.setSymbol("icons/small/" + portalObject.getParameterValues()[i]);
          return;
        }
      }
    } else {
      // Only a null name array falls back to the default symbol; names without IconImage leave the
      // symbol unset.
      super.fillSymbol();
    }
  }

  public synchronized void fillName() {
    PortalMenuEntryEntryBean portalListEntry = (PortalMenuEntryEntryBean) listEntryBean;
    try {
      PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) listEntryBean.getObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      String displayName = wrp.getText(listEntryBean.getWebContext().getLocale(), portalObject.getTextKey());
      portalListEntry.setDisplayName(displayName);
    } catch (Exception e) {
      // Any failure of the text lookup shows the literal Error as the name.
      portalListEntry.setDisplayName("Error");
    }
  }
}
