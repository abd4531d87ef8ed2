/*
 * Client bean for the DATABASEOBJECT class. getNewDefinition builds a plain
 * SuperObjectClientBeanDefinition with that class name, and getName reads the NAME attribute
 * through the inherited getAttribute and converts it with getString.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Common part of class and attribute definitions (DATABASEOBJECT).
 */
public class DataBaseObjectClientBean extends SuperObjectClientBean implements Serializable {

    public static String CLASS_NAME = "DATABASEOBJECT";
    public static String NAME_ATTRIBUTE = "NAME";
    public static String ACTIVE_ATTRIBUTE = "ACTIVE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new SuperObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getName() throws Exception {
        return getAttribute(NAME_ATTRIBUTE).getString();
    }
}
