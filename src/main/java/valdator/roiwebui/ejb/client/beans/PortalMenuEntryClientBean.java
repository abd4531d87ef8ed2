/*
 * Adds only its own class name, PORTALMENUENTRY; all getters come from MenuEntryClientBean.
 */
package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/** Entry of a portal menu. */
public class PortalMenuEntryClientBean extends MenuEntryClientBean implements Serializable
{
    public static String CLASS_NAME = "PORTALMENUENTRY";
}
