/*
 * Copies the right-hand object of an existing relation and links the copy to a new left object
 * through a relation of the same class, all inside one RoiTransactionHandler transaction. The copy
 * definition starts as the right object's own definition and takes over the system options of the
 * caller's definition through leaveSystemOption. addRelationship, inherited from GlobalObjectEJB,
 * then creates the new link.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * This is the bean class for the RelationObject enterprise bean.
 */
public class RelationObjectEJB extends GlobalObjectEJB {

    /**
     * Copies the right object of the relation (with the system options of def) and links the copy
     * to newLeftObject by a new relation of the same class.
     */
    public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws Exception {
        // Setting rth to null right after end() marks success, so the finally block aborts only
        // when a step before it threw, end() included.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            GlobalObjectClientBean rightObject = relation.getRightObject();
            SuperObjectClientBeanDefinition copyDef = rightObject.getDefinition(sessionController);
            new SuperObjectCallBack().leaveSystemOption(def, copyDef);
            GlobalObjectClientBean copy = (GlobalObjectClientBean) rightObject.copy(copyDef);
            addRelationship(sessionController, (GlobalObjectClientBean) newLeftObject, copy, new RelationObjectClientBeanDefinition(sessionController, relation.getClassName()));
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }
}
