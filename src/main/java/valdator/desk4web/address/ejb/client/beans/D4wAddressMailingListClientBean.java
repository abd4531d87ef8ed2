/*
 * Mailing list folder that writes and reads its members through relations of class
 * D4WADDRESSMAILINGLISTRELATION. Adding builds a relation definition with that name and hands it,
 * with the items, to addRelationship. Reading asks for the objects on the right side of relations
 * of the same class, so both directions hinge on one constant.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Mailing list: a folder whose list items are addresses related to it by mailing list relations.
 */
public class D4wAddressMailingListClientBean extends FolderObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSMAILINGLIST";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FolderObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Relates the given addresses to this list; null entries are skipped.
     */
    public void addListItems(GlobalObjectClientBean[] items) throws Exception {
        // Uses the bean's inherited sessionController field, and one definition instance is passed
        // for all relations made in this call.
        addRelationship(items, new RelationObjectClientBeanDefinition(sessionController, D4wAddressMailingListRelationClientBean.CLASS_NAME));
    }

    /**
     * The addresses of this list, or null when it has none.
     */
    public GlobalObjectClientBean[] getListItems() throws Exception {
        return getRightwardRelationObjects(D4wAddressMailingListRelationClientBean.CLASS_NAME);
    }
}
