/*
 * Reuses the folder facade for property bundles: after the base constructor, the generic folder
 * bean definition is given the bundle class name, so the base facade's create and update work on
 * objects of that class.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates MetaDb property bundles.
 */
public class MetaDbPropertyBundleObjectSessionFacade extends FolderObjectSessionFacade {

    public MetaDbPropertyBundleObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController, MetaDbPropertyBundleObjectClientBean.CLASS_NAME));
    }
}
