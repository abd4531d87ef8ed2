/*
 * Allocation relation of class D4WADDRESSNOTERELATION. Its definition comes from
 * D4wAddressNoteRelationClientBeanDefinition, which reads CLASS_NAME back from this class, so the
 * name is defined only here.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an address container to a note.
 */
public class D4wAddressNoteRelationClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSNOTERELATION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressNoteRelationClientBeanDefinition(sessionController);
    }
}
