/*
 * Definition for NoteLinkObject, built on FileObjectClientBeanDefinition and so able to carry a
 * content stream. It defaults to NoteLinkObjectClientBean.CLASS_NAME, or uses the class name
 * passed in.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class NoteLinkObject.
 */
public class NoteLinkObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public NoteLinkObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, NoteLinkObjectClientBean.CLASS_NAME);
    }

    public NoteLinkObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
