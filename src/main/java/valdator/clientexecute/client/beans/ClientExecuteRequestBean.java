/*
 * A client-execute request that adds named parameters, the client's MAC addresses and the logon
 * user to the common request base.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Client-execute request: named parameters, the client's MAC addresses and logon user.
 */
public class ClientExecuteRequestBean extends DynaGenericRequestBean {

    /**
     * Names and values are held in two separate arrays; this bean does not check that they have
     * the same length.
     */
    private String[] parameterNames;
    private String[] parameterValues;
    /**
     * Several addresses can be sent, because the field is an array; all fields are null until set.
     */
    private String[] macAddresses;
    private String logonUser;

    public String[] getParameterNames() {
        return parameterNames;
    }

    public void setParameterNames(String[] parameterNames) {
        this.parameterNames = parameterNames;
    }

    public String[] getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(String[] parameterValues) {
        this.parameterValues = parameterValues;
    }

    public String[] getMacAddresses() {
        return macAddresses;
    }

    public void setMacAddresses(String[] macAddresses) {
        this.macAddresses = macAddresses;
    }

    public String getLogonUser() {
        return logonUser;
    }

    public void setLogonUser(String logonUser) {
        this.logonUser = logonUser;
    }
}
