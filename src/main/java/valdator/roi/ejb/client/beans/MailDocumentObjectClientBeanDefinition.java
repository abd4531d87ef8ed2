/*
 * Definition for MailDocumentObject. Because it extends FileObjectClientBeanDefinition, it also
 * carries the transient content stream; the constructors supply
 * MailDocumentObjectClientBean.CLASS_NAME or forward a given class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class MailDocumentObject.
 */
public class MailDocumentObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public MailDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, MailDocumentObjectClientBean.CLASS_NAME);
    }

    public MailDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
