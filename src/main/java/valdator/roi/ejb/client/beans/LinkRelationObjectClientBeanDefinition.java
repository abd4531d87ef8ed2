/*
 * Definition for LinkRelationObject, built on AllocationRelationObjectClientBeanDefinition. The
 * one-argument constructor uses LinkRelationObjectClientBean.CLASS_NAME, and the two-argument
 * constructor forwards any class name it is given.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class LinkRelationObject.
 */
public class LinkRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public LinkRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, LinkRelationObjectClientBean.CLASS_NAME);
    }

    public LinkRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
