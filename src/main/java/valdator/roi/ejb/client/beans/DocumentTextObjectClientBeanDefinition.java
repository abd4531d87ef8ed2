/*
 * Definition that DocumentTextObjectClientBean.getNewDefinition returns for document text changes;
 * each constructor only hands the session and a class name to FileObjectClientBeanDefinition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DocumentTextObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{

    /**
     * Constructor
     */
    public DocumentTextObjectClientBeanDefinition(SessionController sessionController) throws Exception
    {
        super(sessionController,DocumentTextObjectClientBean.CLASS_NAME);
    }
    
    /**
     * Constructor
     */
    public DocumentTextObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
    {
        // Takes the class name from the caller instead of the document text default.
        super(sessionController, className);
    }
}
