/*
 * Differs from MenuEntryMainClientBean only in its class name, PORTALMENUENTRYMAIN; the getters
 * are inherited.
 */
package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/** Main menu folder of the portal menu. */
public class PortalMenuEntryMainClientBean extends MenuEntryMainClientBean implements Serializable
{
    public static String CLASS_NAME = "PORTALMENUENTRYMAIN";
}
