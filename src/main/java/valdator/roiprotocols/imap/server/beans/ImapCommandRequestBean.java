/*
 * Holds one parsed command as the parser leaves it: the client tag in sequence, the command name,
 * and a parameter list whose entries the command handlers cast by position. The fetch handler, for
 * instance, reads entry 0 as the message set and entry 1 either as a nested list of items or as
 * the first of several loose items.
 */
package valdator.roiprotocols.imap.server.beans;

import java.util.ArrayList;

/**
 * One parsed IMAP command: tag, command name, parameters (String, nested ArrayList or literal File)
 * and whether it came with the UID prefix.
 */
public class ImapCommandRequestBean {
    private String sequence = null;
    private String command = null;
    /**
     * Starts as an empty list, so handlers can call size on it without a null check unless
     * setParameters replaces it with null.
     */
    private ArrayList parameters = new ArrayList();
    private boolean isUidCommand = false;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public ArrayList getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList parameters) {
        this.parameters = parameters;
    }

    public boolean getIsUidCommand() {
        return isUidCommand;
    }

    public void setIsUidCommand(boolean isUidCommand) {
        this.isUidCommand = isUidCommand;
    }
}
