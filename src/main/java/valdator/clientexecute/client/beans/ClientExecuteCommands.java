/*
 * One program and its arguments, for the desktop client to run.
 */
package valdator.clientexecute.client.beans;

import java.io.Serializable;

/**
 * One command line for the desktop client: program and its parameters.
 */
public class ClientExecuteCommands implements Serializable {

    private String executeCommand;
    /**
     * The arguments are held apart from the command; each is kept as its own array element, not
     * joined into one string.
     */
    private String[] executeParameters;

    public String getExecuteCommand() {
        return executeCommand;
    }

    public void setExecuteCommand(String executeCommand) {
        this.executeCommand = executeCommand;
    }

    public String[] getExecuteParameters() {
        return executeParameters;
    }

    public void setExecuteParameters(String[] executeParameters) {
        this.executeParameters = executeParameters;
    }
}
