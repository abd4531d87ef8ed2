/*
 * Binds the relation creation definition to the class D4WWIKIFOLDERPATHRELATION. Unlike the page
 * and folder definitions, it writes the class name inline instead of taking it from a bean's
 * CLASS_NAME.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the folder relations below a wiki mount point (D4WWIKIFOLDERPATHRELATION).
 */
public class D4wWikiFolderPathRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public D4wWikiFolderPathRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, "D4WWIKIFOLDERPATHRELATION");
    }
}
