/*
 * Holds the settings of one menu entry: its type, text key, icon, whether it takes several ids, a
 * parameter identifier, an active flag and a ParameterBean.
 */
package valdator.roiwebui.common;

import valdator.roiwebui.pagecontrol.beans.ParameterBean;

public class MenuEntryBean {

    /**
     * The type defaults to -1 until set, and an entry counts as active by default, so only an
     * explicit setIsActive(false) deactivates it.
     */
    private int type = -1;
    private String textKey = null;
    private String icon = null;
    private boolean multipleIds = false;
    private String parameterIdentifier = null;
    private boolean isActive = true;

    private ParameterBean parameters = null;

    public MenuEntryBean() {
    }

    public ParameterBean getParameters() {
        return parameters;
    }

    public void setParameters(ParameterBean parameters) {
        this.parameters = parameters;
    }

    public int getType() {
        return type;
    }

    public void setType(int i) {
        type = i;
    }

    public String getTextKey() {
        return textKey;
    }

    public void setTextKey(String s) {
        textKey = s;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String s) {
        icon = s;
    }

    public boolean isMultipleIds() {
        return multipleIds;
    }

    public void setMultipleIds(boolean b) {
        multipleIds = b;
    }

    public String getParameterIdentifier() {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String string) {
        parameterIdentifier = string;
    }

    /**
     * Named getIsActive rather than isActive, so bean-property access sees the property as
     * "isActive".
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

}
