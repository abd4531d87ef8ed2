package valdator.roiwebui.list.common;

import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * Chooses the configured tile, entry controller and display controller of a list entry by area,
 * object class, parent class and display identifier.
 */
public class ListControllerHelper {
    /** Configuration of the entry for the area, object class, parent class and display identifier. */
    public ListEntryControlBean getEntryControllerConfig(String areaName, String objectName, String parentObjectName,
            String displayIdentifier) {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** A new instance of the entry controller class named in the configuration. */
    public ListEntryControllerInterface getEntryController(ListEntryControlBean entryControlBean) throws Exception {
        return (ListEntryControllerInterface) Class.forName(entryControlBean.getEntryController()).newInstance();
    }

    /** A new instance of the display controller class named in the configuration. */
    public ListDisplayControllerInterface getDisplayController(ListEntryControlBean entryControlBean) throws Exception {
        return (ListDisplayControllerInterface) Class.forName(entryControlBean.getDisplayController()).newInstance();
    }
}
