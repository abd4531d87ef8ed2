/*
 * Client bean for D4WADDRESSBOOK objects. getNewDefinition returns a plain folder definition keyed
 * by CLASS_NAME, so new address books are created as folders of that class.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Address book: the folder that holds organisations, departments and persons.
 */
public class D4wAddressBookClientBean extends FolderObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSBOOK";

    /**
     * A new definition object is built on every call.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FolderObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
