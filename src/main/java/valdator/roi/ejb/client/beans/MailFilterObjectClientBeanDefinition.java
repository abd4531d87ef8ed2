/*
 * Definition for MailFilterObject, built on FileObjectClientBeanDefinition, so it inherits the
 * optional content stream. It uses MailFilterObjectClientBean.CLASS_NAME by default, or the class
 * name passed in.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class MailFilterObject.
 */
public class MailFilterObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public MailFilterObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, MailFilterObjectClientBean.CLASS_NAME);
    }

    public MailFilterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
