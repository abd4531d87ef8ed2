/*
 * Names, by one identifier, the portal menu the caller wants.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Asks for the portal menu with the given identifier.
 */
public class GetPortalMenuRequestBean extends DynaGenericRequestBean {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
