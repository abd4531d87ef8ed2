/*
 * Client bean for mail documents, a kind of file object whose access counting is carried out on
 * its main object rather than on itself.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class MailDocumentObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MAILDOCUMENTOBJECT";

    public MailDocumentObjectClientBean() {
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new MailDocumentObjectClientBeanDefinition(sessionController);
    }

    @Override
    public ContentInterface getAccessCounterContentObject() throws Exception {
        return (ContentInterface) getMainObject();
    }
}
