/*
 * Reuses the folder facade for property groups: after the base constructor, the generic folder
 * bean definition is given the group class name, so the base facade's create and update work on
 * objects of that class.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates MetaDb property groups.
 */
public class MetaDbPropertyGroupObjectSessionFacade extends FolderObjectSessionFacade {

    public MetaDbPropertyGroupObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController, MetaDbPropertyGroupObjectClientBean.CLASS_NAME));
    }
}
