/*
 * Definition that DocumentTextRelationObjectClientBean.getNewDefinition returns for document text
 * relation changes; both constructors only forward the session and a class name to
 * AllocationRelationObjectClientBeanDefinition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DocumentTextRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{

    /**
     * Constructor
     */
    public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
    {
        super(sessionController,DocumentTextRelationObjectClientBean.CLASS_NAME);
    }
    
    /**
     * Constructor
     */
    public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController,String className) throws Exception
    {
        // Uses the caller's class name in place of the document text relation default.
        super(sessionController,className);
    }
}
