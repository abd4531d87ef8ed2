/*
 * Definition for NoteRelationObject, built on AllocationRelationObjectClientBeanDefinition. The
 * one-argument constructor supplies NoteRelationObjectClientBean.CLASS_NAME, and the two-argument
 * constructor forwards any class name for derived definitions.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class NoteRelationObject.
 */
public class NoteRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public NoteRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, NoteRelationObjectClientBean.CLASS_NAME);
    }

    public NoteRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
