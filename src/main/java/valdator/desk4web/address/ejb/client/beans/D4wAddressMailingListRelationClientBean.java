/*
 * Relation bean of class D4WADDRESSMAILINGLISTRELATION, created through a plain relation
 * definition, that exposes the USECHILDS flag as a boolean. D4wAddressMailingListClientBean uses
 * this class name both to add and to read list items.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a mailing list to one of its addresses; USECHILDS also takes in the addresses below it.
 */
public class D4wAddressMailingListRelationClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSMAILINGLISTRELATION";

    public static final String USECHILDS_ATTRIBUTE = "USECHILDS";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new RelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Read from the object's attributes on each call; nothing in this class sets it.
     */
    public boolean getUseChilds() throws Exception {
        return getAttribute(USECHILDS_ATTRIBUTE).getBoolean();
    }
}
