/*
 * Holds the ACL's own attributes, inherited from the global object definition. It also keeps an
 * ordered list of entry definitions to grant or revoke along with the ACL update. Callers append
 * entries one at a time and read the list back for sending.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Vector;

/**
 * Definition for creating or changing objects of class AccessControlListObject.
 */
public class AccessControlListObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public AccessControlListObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessControlListObjectClientBean.CLASS_NAME);
    }

    public AccessControlListObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * Entries to grant or revoke with the update of the ACL, in the order added.
     */
    private Vector aceDefinitions = new Vector();

    public void addGranteeOrRevokeeAceDefinition(AccessControlEntryObjectClientBeanDefinition aceDef) {
        // Appends without any check, so null or the same definition twice is stored as given.
        aceDefinitions.addElement(aceDef);
    }

    /**
     * The AccessControlEntryObjectClientBeanDefinitions added, applied by the server with the
     * update of the ACL.
     */
    public Vector getAceDefinitions() {
        // Returns the field itself, not a copy, so changes the caller makes to the Vector change
        // this definition.
        return aceDefinitions;
    }
}
