/*
 * Client bean for the relation that links a directory group (the left object) to a member, with a
 * flag that marks the group as the member's primary one. Every delete path runs through
 * delete(gomd), which deletes the relation and then tells the group that a member was removed.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class GroupMemberRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

    public static final String PRIMARYGROUP_ATTRIBUTE = "PRIMARYGROUP";

    public static String CLASS_NAME = "GROUPMEMBERRELATIONOBJECT";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GroupMemberRelationObjectClientBeanDefinition(sessionController);
    }

    @Override
    public void deleteRightObject(SuperObjectClientBeanDefinition gomd) throws Exception {
        delete(gomd);
    }

    @Override
    public void delete() throws Exception {
        this.delete(null);
    }

    @Override
    public void delete(SuperObjectClientBeanDefinition gomd) throws Exception {
        DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) getLeftObject();
        super.delete(gomd);
        group.executeAfterMemberRemoved(gomd);
    }

    public void setPrimaryGroup(boolean value) throws Exception {
        setAttribute(PRIMARYGROUP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Calls getBoolean directly on the stored AttributeValue.
     */
    public boolean getPrimaryGroup() throws Exception {
        return getAttribute(PRIMARYGROUP_ATTRIBUTE).getBoolean();
    }
}
