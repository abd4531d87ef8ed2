/*
 * Specialises the file facade for mail filters: the base constructor runs first, then its bean
 * definition is replaced by a mail-filter definition built on the same session controller.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates mail filters.
 */
public class MailFilterObjectSessionFacade extends FileObjectSessionFacade {

    public MailFilterObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new MailFilterObjectClientBeanDefinition(sessionController));
    }
}
