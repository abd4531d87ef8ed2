/*
 * One context-menu line: its text, its place in the menu structure, whether it is a separator or
 * enabled, and the command it runs.
 */
package valdator.clientexecute.client.beans;

import java.io.Serializable;

/**
 * One entry of the client's context menu.
 */
public class ContextMenuEntry implements Serializable {

    private String text;
    private String menuStructure;
    private boolean seperator;
    /**
     * The only field with a non-default start: entries are enabled unless set otherwise, while
     * seperator starts false and the text fields start null.
     */
    private boolean enabled = true;
    private String command;
    /**
     * Kept under this name as its bean property; the accessors getIdentifiert and setIdentifiert
     * follow it.
     */
    private String identifiert;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMenuStructure() {
        return menuStructure;
    }

    public void setMenuStructure(String menuStructure) {
        this.menuStructure = menuStructure;
    }

    public boolean getSeperator() {
        return seperator;
    }

    public void setSeperator(boolean seperator) {
        this.seperator = seperator;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getIdentifiert() {
        return identifiert;
    }

    public void setIdentifiert(String identifiert) {
        this.identifiert = identifiert;
    }
}
