/*
 * Returns the context-menu entries in an array, which is null until set.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The context menu entries.
 */
public class ContextMenuResponseBean extends DynaGenericResponseBean {

    private ContextMenuEntry[] menuEntries;

    public ContextMenuEntry[] getMenuEntries() {
        return menuEntries;
    }

    public void setMenuEntries(ContextMenuEntry[] menuEntries) {
        this.menuEntries = menuEntries;
    }
}
