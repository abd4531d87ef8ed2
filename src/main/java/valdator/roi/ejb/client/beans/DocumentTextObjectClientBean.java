package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * File object class for document texts. Its definitions are built as
 * DocumentTextObjectClientBeanDefinition.
 */
public class DocumentTextObjectClientBean extends FileObjectClientBean implements Serializable
{
    // the class of this class
	public static String CLASS_NAME = "DOCUMENTTEXTOBJECT";

    /**
     * build the template
     * @throws Exception
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
    {
        return new DocumentTextObjectClientBeanDefinition(sessionController);
    }

    /**
     * Document texts never trigger event assistance.
     */
    public boolean makeEventAssistance(Long userId)
   {
	   // Returns false for every userId, including null.
	   return false;
   }
}
