/*
 * Definition for attribute XML objects. It has no setters of its own and inherits all file
 * attribute handling from the file object definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AttributeXMLObject.
 */
public class AttributeXMLObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public AttributeXMLObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AttributeXMLObjectClientBean.CLASS_NAME);
    }

    /**
     * Allows reuse under a different class name.
     */
    public AttributeXMLObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
