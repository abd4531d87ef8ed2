/*
 * Client view of an ACL that a user defines for their own objects. Changes use the general ACL
 * definition under this class's name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * ACL defined by a user for own objects.
 */
public class CustomAclObjectClientBean extends AccessControlListObjectClientBean implements Serializable {

    public static String CLASS_NAME = "CUSTOMACLOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // Uses the ACL definition's class-name constructor, so entries are added through
        // addGranteeOrRevokeeAceDefinition as for any ACL.
        return new AccessControlListObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
