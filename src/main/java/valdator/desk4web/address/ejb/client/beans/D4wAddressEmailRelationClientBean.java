/*
 * Client bean for relations of class D4WADDRESSEMAILRELATION. It adds only a definition factory,
 * which passes this class name to a new allocation-relation definition on every call.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an address container to an e-mail address.
 */
public class D4wAddressEmailRelationClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSEMAILRELATION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AllocationRelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
