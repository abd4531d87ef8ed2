/*
 * Typed view of a folder object of class MENUENTRYMAIN. Its text key, parameter identifier and
 * sort order are read from named attributes through getAttribute.
 */
package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.io.Serializable;

/** Folder of a main menu; its items are the menu entries (MenuEntryClientBean). */
public class MenuEntryMainClientBean extends FolderObjectClientBean implements Serializable
{
    /**
     * Hidden, not overridden, by PortalMenuEntryMainClientBean's CLASS_NAME, so the value read
     * depends on the class named in the access.
     */
    public static String CLASS_NAME = "MENUENTRYMAIN";
    public static final String TEXTKEY_ATTRIBUTE = "TEXTKEY";
    public static final String PARAMETERIDENTIFIER_ATTRIBUTE = "PARAMETERIDENTIFIER";
    public static final String SORTORDER_ATTRIBUTE = "SORTORDER";

    public String getTextKey() throws Exception
    {
        return getAttribute(TEXTKEY_ATTRIBUTE).getString();
    }

    public String getParameterIdentifier() throws Exception
    {
        return getAttribute(PARAMETERIDENTIFIER_ATTRIBUTE).getString();
    }

    public long getSortorder() throws Exception
    {
        return getAttribute(SORTORDER_ATTRIBUTE).getLong();
    }
}
