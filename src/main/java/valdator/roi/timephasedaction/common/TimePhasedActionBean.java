/*
 * Serializable holder pairing an action name with the text key used for its label; both fields
 * start null and are set and read only through the plain accessors.
 */
package valdator.roi.timephasedaction.common;

import java.io.Serializable;

/**
 * A time-phased action an object may use: its name and the text key of its label.
 */
public class TimePhasedActionBean implements Serializable {

    private String action = null;
    private String textkey = null;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTextkey() {
        return textkey;
    }

    public void setTextkey(String textkey) {
        this.textkey = textkey;
    }
}
