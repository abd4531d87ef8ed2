/*
 * Builds directory users from a DirectoryUserObjectClientBeanDefinition through the generic create
 * and update. It also adds addItemNotification, which needs setGlobalObject and
 * setDestinationFolder called first. That method reads the folder path relative to the user
 * administration folder and writes it back to the user through a fresh definition.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates directory users.
 */
public class DirectoryUserObjectSessionFacade extends GlobalObjectSessionFacade {

    public DirectoryUserObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new DirectoryUserObjectClientBeanDefinition(sessionController));
    }

    /**
     * Runs the notifications of adding the user (set by setGlobalObject) to the destination
     * folder: the user is updated with the folder's path below /valdator/roi/Administration/User
     * as system option UserMetaDbGroupPath (and PerformUpdateCallbacks).
     */
    public void addItemNotification() throws Exception {
        // completeTransaction returns null, so the finally block aborts only when something threw
        // before it; without withTransaction all three calls do nothing.
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            FolderObjectClientBean baseFolder = (FolderObjectClientBean) getSessionController().findGlobalObjectByPath("/valdator/roi/Administration/User");
            String[] paths = getDestinationFolder().getAllFolderPath(baseFolder.getId());
            // With no path nothing is updated, but the transaction still completes.
            if (paths != null && paths.length > 0) {
                SuperObjectClientBeanDefinition def = getGlobalObject().getNewDefinition(getSessionController());
                // The first path loses its first character, e.g. "/Sales/East" becomes
                // "Sales/East"; an empty path is passed on unchanged.
                def.setSystemOption(DirectoryUserObjectClientBean.METADB_SYSTEM_OPTION, paths[0].length() > 0 ? paths[0].substring(1) : paths[0]);
                def.setSystemOption("PerformUpdateCallbacks", "");
                getGlobalObject().update(def);
            }
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
    }
}
