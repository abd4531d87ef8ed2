/*
 * Creation-time definition for group-member relations; it adds only the primary-group flag to the
 * relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class GroupMemberRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, GroupMemberRelationObjectClientBean.CLASS_NAME);
    }

    public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * Uses the key constant from GroupMemberRelationObjectClientBean, so the definition and the
     * bean read and write the same attribute name.
     */
    public void setPrimaryGroup(boolean value) throws Exception {
        setAttribute(GroupMemberRelationObjectClientBean.PRIMARYGROUP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
