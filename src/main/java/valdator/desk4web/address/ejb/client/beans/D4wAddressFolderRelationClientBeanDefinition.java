/*
 * Relation definition for folder relations. The class name is written here as a literal rather
 * than taken from a bean constant, so renaming the class means editing this string.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the folder relations below an address (D4WADDRESSFOLDERRELATION).
 */
public class D4wAddressFolderRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public D4wAddressFolderRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, "D4WADDRESSFOLDERRELATION");
    }
}
