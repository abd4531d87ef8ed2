/*
 * Binds the file creation definition to the wiki page class, so files created through it get the
 * class D4WWIKIFILE.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for wiki pages (D4WWIKIFILE).
 */
public class D4wWikiFileClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public D4wWikiFileClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wWikiFileClientBean.CLASS_NAME);
    }
}
