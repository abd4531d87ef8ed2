/*
 * Resolves the configuration entry of one list entry from the request's XmlController, then
 * instantiates the controller classes it names by reflection. The XmlController and the locale
 * variant are captured once in the constructor and used for every later lookup.
 */
package valdator.roiwebui.list.common;

import valdator.roiwebui.pagecontrol.xmlcontroller.ListControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

/**
 * Chooses the configured tile, entry controller and display controller of a list entry by area,
 * object class, parent class and display identifier (ListController entries of the page control).
 */
public class ListControllerHelper {
    private XmlController xmlController = null;
    /**
     * Locale variant of the request's WebContext; it keeps its initial value without a locale or
     * variant, and every config lookup receives it.
     */
    private String actualMandator = "";

    public ListControllerHelper(HttpServletRequest request) {
        xmlController = XmlController.getInstance(request);
        WebContext webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null && webContext.getLocale().getVariant() != null) {
            actualMandator = webContext.getLocale().getVariant();
        }
    }

    /**
     * Configuration of the entry for the area, object class, parent class and display identifier:
     * the entry with these values, else the one with the fewest parts replaced by ANY (rightmost
     * parts first, so that the area of a list counts most); null if none matches.
     */
    public ListEntryControlBean getEntryControllerConfig(String areaName, String objectName, String parentObjectName,
            String displayIdentifier) {
        String[] parts = new String[] { areaName, objectName, parentObjectName, displayIdentifier };
        // The outer loop counts the ANY parts from 0 to 4, and the inner loop walks masks 15 down
        // to 0, keeping only those with that many set bits. At most 16 keys are tried, each once.
        for (int anyCount = 0; anyCount <= parts.length; anyCount++) {
            for (int mask = (1 << parts.length) - 1; mask >= 0; mask--) {
                if (Integer.bitCount(mask) != anyCount) {
                    continue;
                }
                String[] keyParts = new String[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    // Bit i replaces part i, with bit 0 the area and bit 3 the display identifier.
                    // With one ANY, masks 8, 4, 2, 1 set the display identifier, parent class,
                    // object class and finally area to ANY. With two, mask 12 comes first and mask
                    // 3 last.
                    keyParts[i] = (mask & (1 << i)) != 0 ? "ANY" : parts[i];
                }
                // The last lookup, mask 15, uses ANY for all four parts.
                ListEntryControlBean controlBean = (ListEntryControlBean) xmlController.getConfig(ListControllerConfigurator.CONTROLLER_NAME,
                        actualMandator, ListControllerConfigurator.getKey(keyParts), false);
                if (controlBean != null) {
                    return controlBean;
                }
            }
        }
        return null;
    }

    /** A new instance of the entry controller class named in the configuration. */
    public ListEntryControllerInterface getEntryController(ListEntryControlBean entryControlBean) throws Exception {
        // Class.forName with newInstance needs a public no-argument constructor; a missing class
        // or one not implementing the interface throws to the caller.
        return (ListEntryControllerInterface) Class.forName(entryControlBean.getEntryController()).newInstance();
    }

    /** A new instance of the display controller class named in the configuration. */
    public ListDisplayControllerInterface getDisplayController(ListEntryControlBean entryControlBean) throws Exception {
        return (ListDisplayControllerInterface) Class.forName(entryControlBean.getDisplayController()).newInstance();
    }
}
