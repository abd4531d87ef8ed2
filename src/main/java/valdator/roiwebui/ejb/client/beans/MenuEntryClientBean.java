/*
 * Typed view of a repository object of class MENUENTRY. Each getter reads one named attribute
 * through the inherited getAttribute and converts it to a String, a String array or a long.
 */
package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/** Repository object of one menu entry: text key, parameter identifier, action and parameters. */
public class MenuEntryClientBean extends GlobalObjectClientBean implements Serializable
{
    /**
     * Not final, unlike the attribute names. PortalMenuEntryClientBean declares its own
     * CLASS_NAME, which hides this one instead of overriding it, so the value read depends on the
     * class named in the access.
     */
    public static String CLASS_NAME = "MENUENTRY";
    public static final String TEXTKEY_ATTRIBUTE = "TEXTKEY";
    public static final String PARAMETERIDENTIFIER_ATTRIBUTE = "PARAMETERIDENTIFIER";
    public static final String ACTION_ATTRIBUTE = "ACTION";
    public static final String PARAMETERNAMES_ATTRIBUTE = "PARAMETERNAMES";
    public static final String PARAMETERVALUES_ATTRIBUTE = "PARAMETERVALUES";
    public static final String TRANSPARAMETERNAMES_ATTRIBUTE = "TRANSPARAMETERNAMES";
    public static final String TRANSPARAMETERVALUES_ATTRIBUTE = "TRANSPARAMETERVALUES";
    public static final String SORTORDER_ATTRIBUTE = "SORTORDER";

    public String getTextKey() throws Exception
    {
        return getAttribute(TEXTKEY_ATTRIBUTE).getString();
    }

    public String getParameterIdentifier() throws Exception
    {
        return getAttribute(PARAMETERIDENTIFIER_ATTRIBUTE).getString();
    }

    public String getAction() throws Exception
    {
        return getAttribute(ACTION_ATTRIBUTE).getString();
    }

    public String[] getParameterNames() throws Exception
    {
        // Arrays are read with the inherited sessionController. Names and values come from two
        // separate attributes, so matching them by index is left to the caller.
        return getAttribute(PARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getParameterValues() throws Exception
    {
        return getAttribute(PARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getTransParameterNames() throws Exception
    {
        // The TRANS names and values are separate attributes from PARAMETERNAMES and
        // PARAMETERVALUES and are returned independently of them.
        return getAttribute(TRANSPARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getTransParameterValues() throws Exception
    {
        return getAttribute(TRANSPARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public long getSortorder() throws Exception
    {
        // Returned as a long through getLong.
        return getAttribute(SORTORDER_ATTRIBUTE).getLong();
    }
}
