/*
 * Answers the identifier check with one boolean per requested identifier.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * For each requested identifier whether the user has it.
 */
public class HasParameterAccessIdentifierResponseBean extends DynaGenericResponseBean {

    private boolean[] hasIdentifiers;

    public boolean[] getHasIdentifiers() {
        return hasIdentifiers;
    }

    public void setHasIdentifiers(boolean[] hasIdentifiers) {
        this.hasIdentifiers = hasIdentifiers;
    }
}
