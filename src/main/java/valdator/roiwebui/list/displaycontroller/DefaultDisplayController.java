/*
 * Turns a list entry's object into display values. fillEntryBean binds the controller to one entry
 * and context and sets the symbol at once, while fillName and fillDescription fill their fields
 * only when first asked. Subclasses change which object is shown by overriding getGlobalObject.
 * The controller holds one entry at a time, so the lazy fills act on the entry bound last.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Fills the display fields of a list entry of a repository object: the symbol when the entry is
 * filled, name and description on request.
 */
public class DefaultDisplayController implements ListDisplayControllerInterface {
    /**
     * Replaced by each setEntryBean; an entry bean that is not a DefaultEntryBean fails the cast
     * there.
     */
    protected DefaultEntryBean listEntryBean = null;

    protected WebContext webContext = null;
    protected AreaNameControllerConfigurator configurator = null;

    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
        this.webContext = webContext;
        setEntryBean(entryBean);
        listEntryBean.setWebContext(webContext);
        // fillSymbol may throw, and the exception leaves fillEntryBean, unlike the name and
        // description fills.
        fillSymbol();
    }

    public void setEntryBean(ListEntryBean entryBean) {
        this.listEntryBean = (DefaultEntryBean) entryBean;
    }

    /** The repository object shown by the entry. */
    protected GlobalObjectClientBean getGlobalObject() throws Exception {
        return (GlobalObjectClientBean) listEntryBean.getObject();
    }

    /** Display name of the object, once per entry; "" when it cannot be read. */
    public synchronized void fillName() {
        // The flag, not the name, marks the fill, so a name set to "" after a failure is not read
        // again.
        if (!listEntryBean.getIsNameFilled()) {
            try {
                listEntryBean.setName(new WebHelper().getObjectDisplayName(webContext, getGlobalObject()));
            } catch (Exception e) {
                listEntryBean.setName("");
            }
            listEntryBean.setIsNameFilled(true);
        }
    }

    /** Description of the object; "" when it cannot be read. */
    public synchronized void fillDescription() {
        // A null description means not filled; storing "" for a missing or failed description
        // keeps it from being read again.
        if (listEntryBean.getDescription() == null) {
            try {
                String description = getGlobalObject().getDescription();
                listEntryBean.setDescription(description == null ? "" : description);
            } catch (Exception e) {
                listEntryBean.setDescription("");
            }
        }
    }

    /** List icon of the object's class. */
    protected void fillSymbol() throws Exception {
        listEntryBean.setSymbol(WebResourcesProperties.getInstance().getSmallIcon(getGlobalObject()));
    }
}
