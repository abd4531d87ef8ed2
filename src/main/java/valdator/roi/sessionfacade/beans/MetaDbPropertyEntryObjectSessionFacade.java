package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates MetaDb property entries.
 */
public class MetaDbPropertyEntryObjectSessionFacade extends FileObjectSessionFacade {

    public MetaDbPropertyEntryObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(sessionController, MetaDbPropertyEntryObjectClientBean.CLASS_NAME));
    }

    /** Sets the value of the entry, to be stored encrypted. */
    public void setEncryptedValue(String value) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
