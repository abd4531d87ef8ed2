package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates directory groups and their members.
 */
public class DirectoryGroupObjectSessionFacade extends GlobalObjectSessionFacade {

    private String[] removeMembers = null;

    public DirectoryGroupObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new DirectoryGroupObjectClientBeanDefinition(sessionController));
    }

    /** The members update() removes from the group. */
    public void setRemoveMembers(String[] removeMembers) {
        this.removeMembers = removeMembers;
    }
}
