/*
 * Allocation-relation definition preset with D4wAddressNoteRelationClientBean.CLASS_NAME. Callers
 * supply only the session controller, and the note relation bean returns it from getNewDefinition.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the relation from an address container to a note (D4WADDRESSNOTERELATION).
 */
public class D4wAddressNoteRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public D4wAddressNoteRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressNoteRelationClientBean.CLASS_NAME);
    }
}
