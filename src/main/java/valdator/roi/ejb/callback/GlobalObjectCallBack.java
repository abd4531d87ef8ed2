/*
 * Holds the base rules that every global object goes through on create, update, copy and delete.
 * These cover defaulting of audit and state attributes and bookkeeping of the object's own ACL via
 * GlobalObjectEJB.replaceOwnAcl. They also apply and propagate scope ACL options carried as system
 * options on the definition, and publish create, delete and update events. Each hook does its own
 * work around a call to super, placed before or after the inherited step as its order needs. Event
 * publishing catches and prints its failures, so a messaging problem never aborts the object
 * change.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Date;
import java.util.Vector;

/**
 * Callback of the global object class; the rules every global object follows.
 */
public class GlobalObjectCallBack extends SuperObjectCallBack {

    /**
     * Applies the scope ACL options of the definition (setScopeAcls, deleteScopeAcls,
     * deleteAllScopeAcls) to the object.
     */
    public static void scopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject, GlobalObjectClientBeanDefinition def) throws Exception {
        // A null object or definition means there is nothing to apply; it is not an error.
        if (globalObject == null || def == null) {
            return;
        }
        // The order is remove all, then remove the listed ACLs, then set. For an ACL named in both
        // deleteScopeAcls and setScopeAcls, the set step runs last.
        if (def.getSystemOption("deleteAllScopeAcls") != null) {
            globalObject.deleteAllScopeAclsInternal(def);
        }
        AccessControlListObjectClientBean[] acls = getAcls(sessionController, def.getSystemOption("deleteScopeAcls"));
        if (acls != null) {
            globalObject.deleteScopeAclInternal(acls, def);
        }
        acls = getAcls(sessionController, def.getSystemOption("setScopeAcls"));
        if (acls != null) {
            globalObject.setScopeAclInternal(acls, def);
        }
    }

    /**
     * Passes a changed ACL of the definition and its scope ACL options on to the sub objects of
     * the object (leaveAclToSubObjects and leaveScopeAclsToSubObjects of its rightward relations).
     */
    public void leaveAclToThisObject(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // Only global definitions and beans carry ACLs and rightward relations; any other pair is
        // ignored.
        if (!(def instanceof GlobalObjectClientBeanDefinition) || !(clientBean instanceof GlobalObjectClientBean)) {
            return;
        }
        GlobalObjectClientBeanDefinition goDef = (GlobalObjectClientBeanDefinition) def;
        Long newAcl = getAclId(def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
        // clientBean holds the stored state. For example, a definition ACL 12 against a stored ACL
        // 7 counts as a change, while 7 against 7, or an absent definition ACL, does not.
        boolean aclChanged = newAcl != null && !newAcl.equals(getAclId(clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE)));
        boolean scopeChanged = def.getSystemOption("setScopeAcls") != null || def.getSystemOption("deleteScopeAcls") != null
            || def.getSystemOption("deleteAllScopeAcls") != null;
        if (!aclChanged && !scopeChanged) {
            return;
        }
        // When only scope options changed, acl stays null and sub objects receive just the scope
        // options.
        AccessControlListObjectClientBean acl = aclChanged ? (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(newAcl) : null;
        RelationObjectClientBean[] relations = ((GlobalObjectClientBean) clientBean).getRightwardRelationsByClassId(RelationObjectClientBean.CLASS_NAME);
        // relations may be null; the loop condition covers that instead of a separate check.
        for (int i = 0; relations != null && i < relations.length; i++) {
            if (acl != null) {
                relations[i].leaveAclToSubObjects(acl, goDef);
            }
            if (scopeChanged) {
                relations[i].leaveScopeAclsToSubObjects(goDef);
            }
        }
    }

    /**
     * Defaults of a new object for the attributes the definition leaves unset: creator, owner and
     * last modifier are the login user, the dates now, the object is its own main object, not
     * deleted, not locked, no folder and without flags.
     */
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        // One user value and one timestamp are shared by all defaults, so creator, owner and last
        // modifier are the same user and the three dates the same instant.
        AttributeValue user = new AttributeValueDirectoryObjectClientBean(sessionController.getLoginUserId());
        AttributeValue now = AttributeValue.newAttributeValueObject(new Date());
        setDefault(def, GlobalObjectClientBean.CREATOR_ATTRIBUTE, user);
        setDefault(def, GlobalObjectClientBean.OWNER_ATTRIBUTE, user);
        setDefault(def, GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, user);
        setDefault(def, GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, now);
        setDefault(def, GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, now);
        setDefault(def, GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, now);
        // The main object defaults to the definition's own id, which is read here, before the
        // object is created.
        setDefault(def, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, new AttributeValueGlobalObjectClientBean(def.getId()));
        setDefault(def, GlobalObjectClientBean.ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(false));
        setDefault(def, GlobalObjectClientBean.DELETOR_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(new Long(0)));
        setDefault(def, GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(GlobalObjectClientBean.LOCKSTATE_NOLOCK));
        setDefault(def, GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(0L));
        setDefault(def, GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(0));
        setDefault(def, GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAGS_NOFLAGS));
        super.executeBeforeCreate(sessionController, def);
    }

    /**
     * Announces the deletion (deleteObjectListener).
     */
    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // The event goes out before super and before any delete work of subclasses that call super
        // first.
        publishEvent("deleteObjectListener", clientBean, def);
        super.executeBeforeDelete(sessionController, def, clientBean);
    }

    /**
     * A new object's own ACL counts among its ACLs (ACLOBJECTTABLE); then the scope ACL options.
     */
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // An old ACL of null means the current ACL is only added; an object without an ACL passes
        // null as the new one too.
        GlobalObjectEJB.replaceOwnAcl(sessionController, clientBean.getId(), null, getAclId(clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE)));
        if (def instanceof GlobalObjectClientBeanDefinition && clientBean instanceof GlobalObjectClientBean) {
            scopeAcls(sessionController, (GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def);
        }
        // Published only after the own ACL is recorded and the scope options are applied.
        publishEvent("createObjectListener", clientBean, def);
        super.executeAfterCreate(sessionController, def, clientBean);
    }

    /**
     * A new ACL of the definition replaces the old one among the object's ACLs.
     */
    public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // This runs before the update stores the new ACL, so clientBean still gives the old id.
        // For example, stored 7 and definition 12 replaces 7 by 12. An absent ACL in the
        // definition leaves the ACL list alone.
        Long newAcl = getAclId(def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
        if (newAcl != null) {
            GlobalObjectEJB.replaceOwnAcl(sessionController, clientBean.getId(), getAclId(clientBean.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE)), newAcl);
        }
        AttributeValue now = AttributeValue.newAttributeValueObject(new Date());
        setDefault(def, GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, now);
        setDefault(def, GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, now);
        // Without a login user, the last modifier is left as the definition has it.
        if (sessionController.getLoginUserId() != null) {
            setDefault(def, GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(sessionController.getLoginUserId()));
        }
        super.executeBeforeUpdate(sessionController, def, clientBean);
    }

    /**
     * The copy takes over the objects of the source's relations as each relation class copies them
     * (copyRightObject), unless the definition has the system option NoCopyObjectsFromRelations.
     */
    public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean sourceCopy, SuperObjectClientBean createCopy) throws Exception {
        if (def.getSystemOption("NoCopyObjectsFromRelations") == null) {
            // Requires sourceCopy to be a GlobalObjectClientBean; the unchecked cast throws
            // ClassCastException otherwise.
            RelationObjectClientBean[] relations = ((GlobalObjectClientBean) sourceCopy).getRightwardRelationsByClassId(RelationObjectClientBean.CLASS_NAME);
            for (int i = 0; relations != null && i < relations.length; i++) {
                relations[i].copyRightObject(def, createCopy);
            }
        }
        super.executeAfterCopy(sessionController, def, sourceCopy, createCopy);
    }

    /**
     * Applies the scope ACL options of the definition.
     */
    public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        if (def instanceof GlobalObjectClientBeanDefinition && clientBean instanceof GlobalObjectClientBean) {
            scopeAcls(sessionController, (GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def);
        }
        // The update event honours GlobalObjectClientBean.SYSTEMOPTION_NOEVENT like publishEvent,
        // but goes through the overridable sendUpdateEvent. A failure is printed and the update
        // still proceeds to super.
        if (def.getSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT) == null) {
            try {
                sendUpdateEvent(clientBean, def);
            } catch (Exception e) {
                System.err.println("GlobalObjectCallBack: update event not sent: " + e);
            }
        }
        super.executeAfterUpdate(sessionController, def, clientBean);
    }

    private static void setDefault(SuperObjectClientBeanDefinition def, String name, AttributeValue value) throws Exception {
        // Only an absent attribute is filled. An attribute present with a null value counts as
        // set, unlike isEmpty in AccessCounterUserObjectCallBack.
        if (def.getAttribute(name) == null) {
            def.setAttribute(name, value);
        }
    }

    /**
     * Publishes value (id), eventType and className on the topic unless the definition has the
     * option SENDNOEVENT, with NoEventAssistanceObject for doNotEA and ShowAlwaysEA as
     * MessageUtils.sendUpdateEvent; a failure to publish does not stop the change.
     */
    private static void publishEvent(String topic, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) {
        try {
            // All work, including the option checks, sits inside the try, so no failure here
            // reaches the caller.
            if (def != null && def.getSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT) != null) {
                return;
            }
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("value", clientBean.getId());
            mb.setObjectProperty("eventType", topic);
            mb.setObjectProperty("className", clientBean.getClassName());
            // The flag is set if either the definition option doNotEA or the session's getDoNotEA
            // asks for it.
            if ((def != null && def.getSystemOption("doNotEA") != null) || clientBean.getSessionController().getDoNotEA()) {
                mb.setObjectProperty("NoEventAssistanceObject", "true");
            }
            if (def != null && def.getSystemOption("ShowAlwaysEA") != null) {
                mb.setObjectProperty("ShowAlwaysEA", "true");
            }
            // The topic name and eventType are the same string.
            new MessageUtils().publishToTopic(topic, mb, true);
        } catch (Exception e) {
            System.err.println("GlobalObjectCallBack: " + topic + " event not sent: " + e);
        }
    }

    private static Long getAclId(AttributeValue acl) throws Exception {
        // A missing attribute and one with a null value both give null, which the callers treat as
        // no ACL.
        return acl == null || acl.getAttributeValue() == null ? null : new Long(acl.getLong());
    }

    /**
     * The ACLs of a scope ACL option: ACL beans, Long or long ids, or Strings (ids or ACL names);
     * null if there are none.
     */
    private static AccessControlListObjectClientBean[] getAcls(SessionController sessionController, Object option) throws Exception {
        if (option == null) {
            return null;
        }
        // A ready ACL bean array is returned as is, without checking its entries.
        if (option instanceof AccessControlListObjectClientBean[]) {
            return (AccessControlListObjectClientBean[]) option;
        }
        Vector acls = new Vector();
        // Reflection also accepts primitive arrays: a long[] entry comes back boxed as Long. A
        // non-array option makes getLength throw IllegalArgumentException.
        int len = java.lang.reflect.Array.getLength(option);
        for (int i = 0; i < len; i++) {
            Object value = java.lang.reflect.Array.get(option, i);
            GlobalObjectClientBean acl = null;
            if (value instanceof Long) {
                acl = sessionController.getGlobalObjectById((Long) value);
            } else if (value instanceof String) {
                try {
                    acl = sessionController.getGlobalObjectById(Long.valueOf((String) value));
                } catch (NumberFormatException e) {
                    acl = sessionController.getAclByName((String) value);
                }
            }
            // Entries that resolve to nothing or to a non-ACL object are dropped silently, as are
            // entries of another type such as Integer.
            if (acl instanceof AccessControlListObjectClientBean) {
                acls.addElement(acl);
            }
        }
        // If every entry is dropped, the result is an empty array, not null, so the callers still
        // make the internal call.
        AccessControlListObjectClientBean[] result = new AccessControlListObjectClientBean[acls.size()];
        acls.copyInto(result);
        return result;
    }

    /**
     * Public and non-static, so a subclass can override it; within this class only
     * executeAfterUpdate calls it.
     */
    public void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
        new MessageUtils().sendUpdateEvent(clientBean, def);
    }
}
