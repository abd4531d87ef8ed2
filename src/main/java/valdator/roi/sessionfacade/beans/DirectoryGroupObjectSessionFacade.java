/*
 * Adds member removal to the generic update: ids given as strings are resolved to directory
 * objects and passed as the groupRemoveMembers system option before
 * GlobalObjectSessionFacade.update writes the definition.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates directory groups and their members.
 */
public class DirectoryGroupObjectSessionFacade extends GlobalObjectSessionFacade {

    /**
     * Object ids as text; null means update removes no members.
     */
    private String[] removeMembers = null;

    public DirectoryGroupObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new DirectoryGroupObjectClientBeanDefinition(sessionController));
    }

    /** The members update() removes from the group. */
    public void setRemoveMembers(String[] removeMembers) {
        this.removeMembers = removeMembers;
    }

    /** Updates the group; the members set by setRemoveMembers (ids) leave it (groupRemoveMembers). */
    public GlobalObjectClientBean update() throws Exception {
        if (removeMembers != null) {
            DirectoryObjectClientBean[] members = new DirectoryObjectClientBean[removeMembers.length];
            for (int i = 0; i < removeMembers.length; i++) {
                // Each id is trimmed before parsing, so " 42" finds object 42; a non-numeric entry
                // makes Long.valueOf throw NumberFormatException before super.update runs.
                members[i] = (DirectoryObjectClientBean) getSessionController().getGlobalObjectById(Long.valueOf(removeMembers[i].trim()));
            }
            setSystemOption("groupRemoveMembers", members);
        }
        return super.update();
    }
}
