/*
 * Creation definition that fixes the answer relation class name to
 * D4wAnswerRelationClientBean.CLASS_NAME on the allocation-relation base definition.
 */
package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the relation from a forum entry to an answer (D4WANSWERRELATION).
 */
public class D4wAnswerRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    /**
     * Only the session controller varies; base constructor errors propagate.
     */
    public D4wAnswerRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAnswerRelationClientBean.CLASS_NAME);
    }
}
