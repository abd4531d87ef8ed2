/*
 * Sets up a GlobalObjectSessionFacade whose new objects are built from an
 * AccessControlListObjectClientBeanDefinition; create and update are the inherited ones.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates access control lists.
 */
public class AccessControlListObjectSessionFacade extends GlobalObjectSessionFacade {

    public AccessControlListObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new AccessControlListObjectClientBeanDefinition(sessionController));
    }
}
