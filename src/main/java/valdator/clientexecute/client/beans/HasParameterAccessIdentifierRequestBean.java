/*
 * Lists the access identifiers to be checked for the current user.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Access identifiers to check for the user.
 */
public class HasParameterAccessIdentifierRequestBean extends DynaGenericRequestBean {

    private String[] identifiers;

    public String[] getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(String[] identifiers) {
        this.identifiers = identifiers;
    }
}
