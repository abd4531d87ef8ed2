package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates directory users.
 */
public class DirectoryUserObjectSessionFacade extends GlobalObjectSessionFacade {

    public DirectoryUserObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new DirectoryUserObjectClientBeanDefinition(sessionController));
    }

    /** Runs the notifications of adding the user (set by setGlobalObject) to the destination folder. */
    public void addItemNotification() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
