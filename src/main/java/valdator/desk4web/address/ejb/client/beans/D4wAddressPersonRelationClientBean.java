/*
 * Relation bean of class D4WADDRESSPERSONRELATION. getNewDefinition returns
 * D4wAddressPersonRelationClientBeanDefinition, which takes its class name from this class, so the
 * two always agree.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an address container to its person.
 */
public class D4wAddressPersonRelationClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSPERSONRELATION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressPersonRelationClientBeanDefinition(sessionController);
    }
}
