/*
 * Definition for MediaRelationObject, built on AllocationRelationObjectClientBeanDefinition. The
 * one-argument constructor supplies MediaRelationObjectClientBean.CLASS_NAME, and the two-argument
 * constructor forwards an explicit class name unchanged.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class MediaRelationObject.
 */
public class MediaRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public MediaRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, MediaRelationObjectClientBean.CLASS_NAME);
    }

    public MediaRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
