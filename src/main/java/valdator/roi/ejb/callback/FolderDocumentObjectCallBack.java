/*
 * Gives folder documents the content and access counter handling of files, while the folder
 * callback's own rules still run via super. It reuses the static counter helpers of
 * FileObjectCallBack and calls ContentEJB in the same order as files do. Unlike files, a copy here
 * sets no option about relation objects, so they are copied unless the definition already says
 * otherwise.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.beans.ContentEJB;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Callback of the folder document class: the content and access counter rules of
 * FileObjectCallBack on top of the folder rules.
 */
public class FolderDocumentObjectCallBack extends CustomFolderObjectCallBack {

    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        ContentEJB.setContentDefaults(sessionController, def);
        super.executeBeforeCreate(sessionController, def);
    }

    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean currentBean) throws Exception {
        super.executeAfterCreate(sessionController, def, currentBean);
        FileObjectCallBack.createAccessCounterObject(sessionController, currentBean);
    }

    public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean sourceCopy, SuperObjectClientBean createCopy) throws Exception {
        ContentEJB.copyObjectContent(sessionController, sourceCopy, createCopy);
        // Content is copied before super, so it is in place when the folder copy rules run.
        super.executeAfterCopy(sessionController, def, sourceCopy, createCopy);
    }

    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean currentBean) throws Exception {
        super.executeBeforeDelete(sessionController, def, currentBean);
        ContentEJB.deleteObjectContent(sessionController, currentBean);
        FileObjectCallBack.deleteAccessCounterObjects(sessionController, currentBean);
    }
}
