/*
 * Client bean for FIRSTASSOCIATEDRELATIONOBJECT, a plain relation bean. getNewDefinition delegates
 * to the dedicated definition class, whose one-argument constructor fills in this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an ACL to the first object it was given to with a differing parent ACL.
 */
public class FirstAssociatedRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FIRSTASSOCIATEDRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FirstAssociatedRelationObjectClientBeanDefinition(sessionController);
    }
}
