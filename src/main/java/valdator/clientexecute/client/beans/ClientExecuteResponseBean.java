/*
 * Returns the commands for the desktop client, a redirect URL, a unique id and the logon user.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Commands for the desktop client, the redirect URL and the client's unique id.
 */
public class ClientExecuteResponseBean extends DynaGenericResponseBean {

    /**
     * Inherits errorKey, errorCode and logError, so a failed call can return this same type with
     * these fields left null.
     */
    private ClientExecuteCommands[] executeCommands;
    private String redirectUrl;
    private String uniqueId;
    private String logonUser;

    public ClientExecuteCommands[] getExecuteCommands() {
        return executeCommands;
    }

    public void setExecuteCommands(ClientExecuteCommands[] executeCommands) {
        this.executeCommands = executeCommands;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getLogonUser() {
        return logonUser;
    }

    public void setLogonUser(String logonUser) {
        this.logonUser = logonUser;
    }
}
