/*
 * Session facade whose only addition to FolderObjectSessionFacade is the definition it installs at
 * construction: a generic folder definition for the mailing list class.
 */
package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Session facade that creates mailing lists (D4WADDRESSMAILINGLIST).
 */
public class D4wAddressMailingListSessionFacade extends FolderObjectSessionFacade {

    /**
     * The definition is set right after super, so it is in place before the facade is returned. An
     * exception from the base constructor aborts creation before that point.
     */
    public D4wAddressMailingListSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController,
                D4wAddressMailingListClientBean.CLASS_NAME));
    }
}
