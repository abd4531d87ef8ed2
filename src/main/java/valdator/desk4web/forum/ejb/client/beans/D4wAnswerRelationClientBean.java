/*
 * Client bean for the forum answer relation class D4WANSWERRELATION. getNewDefinition returns
 * D4wAnswerRelationClientBeanDefinition, which reads CLASS_NAME from this class, so both use one
 * class name.
 */
package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a forum entry to one of its answers.
 */
public class D4wAnswerRelationClientBean extends AllocationRelationObjectClientBean implements Serializable {

    /**
     * Read by the definition's constructor, so changing it renames the class for both.
     */
    public static String CLASS_NAME = "D4WANSWERRELATION";

    /**
     * Returns a fresh definition per call, tied to the given session controller.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAnswerRelationClientBeanDefinition(sessionController);
    }
}
