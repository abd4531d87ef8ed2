/*
 * Returns the top-level portal menu items; the sub items are nested inside them.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The portal menu items.
 */
public class GetPortalMenuResponseBean extends DynaGenericResponseBean {

    private PortalMenuItemBean[] portalMenuItems;

    public PortalMenuItemBean[] getPortalMenuItems() {
        return portalMenuItems;
    }

    public void setPortalMenuItems(PortalMenuItemBean[] portalMenuItems) {
        this.portalMenuItems = portalMenuItems;
    }
}
