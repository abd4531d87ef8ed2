/*
 * Defines the values a global object will be created or updated with, writing each one as an
 * AttributeValue under the key constants that GlobalObjectClientBean holds. Requests that are not
 * plain attributes, such as the target folder, extended attributes and scope ACL changes, are
 * passed on through setSystemOption under fixed option names. Extended attributes follow two
 * paths. Plain sets rebuild the complete XML text straight away. Update and remove calls only
 * collect names in tables, and those tables are sent when saveUpdatedExtendedAttributes is called.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

    /**
     * Extended attributes set without the update flag, keyed by name; the whole table is turned
     * into XML on every such call.
     */
    private Hashtable extendedAttributes = null;
    /**
     * Extended attributes set with the update flag; they are held here until
     * saveUpdatedExtendedAttributes sends them.
     */
    private Hashtable updatedExtendedAttributes = null;
    /**
     * Names marked for removal, each mapped to an empty string; sent along with the updated table
     * on save.
     */
    private Hashtable removedExtendedAttributes = null;

    public GlobalObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, GlobalObjectClientBean.CLASS_NAME);
    }

    public GlobalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    public void setName(String name) throws Exception {
        setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }

    public void setObjectTextKey(String name) throws Exception {
        setAttribute(GlobalObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }

    public void setDescription(String description) throws Exception {
        setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(description));
    }

    public void setLastModifyDate(Date date) throws Exception {
        setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    public void setUpdateDate(Date date) throws Exception {
        setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    public void setTimePhasedAction(String value) throws Exception {
        setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTimePhasedActionDate(Date d) throws Exception {
        setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
    }

    public void setCreateDate(Date date) throws Exception {
        setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    public void setOwner(DirectoryUserObjectClientBean o) throws Exception {
        setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(o));
    }

    public void setCreator(DirectoryUserObjectClientBean o) throws Exception {
        setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(o));
    }

    public void setLastModifier(DirectoryUserObjectClientBean o) throws Exception {
        setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(o));
    }

    public void setMainObject(GlobalObjectClientBean value) throws Exception {
        setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Stored as the "addToFolder" system option rather than as an attribute; any failure is passed
     * to ExceptionUtils.handleException.
     */
    public void setAddToFolderOption(FolderObjectClientBean value) throws Exception {
        try {
            setSystemOption("addToFolder", value);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
        setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    }

    /**
     * Returns null when no ACL attribute is stored; otherwise the session controller turns the
     * stored value into a bean.
     */
    public AccessControlListObjectClientBean getAcl() throws Exception {
        AttributeValue av = getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
        if (av != null) {
            return (AccessControlListObjectClientBean) av.getGlobalObjectClientBean(sessionController);
        }
        return null;
    }

    /**
     * Returns null when the name attribute has not been set.
     */
    public String getName() throws Exception {
        AttributeValue av = getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
        if (av != null) {
            return av.getString();
        }
        return null;
    }

    /**
     * Returns the raw AttributeValue, which may be null, so the caller can tell "not set" apart
     * from false.
     */
    public AttributeValue getIsFolderAV() throws Exception {
        return getAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE);
    }

    public void setIsFolder(boolean value) throws Exception {
        setAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setExpirationDate(Date value) throws Exception {
        setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSystemFlags(long value) throws Exception {
        setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Delegates to the three-argument form with update set to false, so the XML is rebuilt at
     * once.
     */
    public void setExtendedAttribute(String attrName, AttributeValue attributeValue) throws Exception {
        setExtendedAttribute(attrName, attributeValue, false);
    }

    /**
     * With update true, the value is only recorded for a later save; with update false, the full
     * extended-attribute XML is regenerated and stored. In both branches a null value removes the
     * name instead of storing it.
     */
    public void setExtendedAttribute(String attrName, AttributeValue attributeValue, boolean update) throws Exception {
        if (update) {
            if (updatedExtendedAttributes == null) {
                updatedExtendedAttributes = new Hashtable();
            }
            // The earlier entry is removed first, so a null value leaves the name absent rather
            // than keeping an old value.
            updatedExtendedAttributes.remove(attrName);
            if (attributeValue != null) {
                updatedExtendedAttributes.put(attrName, attributeValue);
            }
        } else {
            if (extendedAttributes == null) {
                extendedAttributes = new Hashtable();
            }
            // Same replace-or-drop rule as the update branch. For example, setting "a", then "b",
            // then "a" to null leaves only "b" in the table.
            extendedAttributes.remove(attrName);
            if (attributeValue != null) {
                extendedAttributes.put(attrName, attributeValue);
            }
            // Emits one XML tag per entry, each followed by a newline, in Hashtable enumeration
            // order, which is not insertion order. Two entries give two lines, and an empty table
            // gives an empty string.
            StringBuffer sBuffer = new StringBuffer();
            for (Enumeration keyEnum = extendedAttributes.keys(); keyEnum.hasMoreElements();) {
                String attributeName = (String) keyEnum.nextElement();
                AttributeValue attributeVal = (AttributeValue) extendedAttributes.get(attributeName);
                String xmlLine = attributeVal.getXMLTag(sessionController, attributeName, false);
                sBuffer.append(xmlLine + "\n");
            }
            setExtendedAttributesXML(sBuffer.toString());
        }
    }

    /**
     * Only marks the name; nothing is sent until saveUpdatedExtendedAttributes. The name is not
     * removed from extendedAttributes or updatedExtendedAttributes.
     */
    public void removeExtendedAttribute(String attrName) throws Exception {
        if (removedExtendedAttributes == null) {
            removedExtendedAttributes = new Hashtable();
        }
        removedExtendedAttributes.remove(attrName);
        removedExtendedAttributes.put(attrName, "");
    }

    public void setExtendedAttributesXML(String extendedAttributesXML) throws Exception {
        try {
            setSystemOption("extendedAttributesXML", extendedAttributesXML);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Each table is sent only when it is non-null, so a table that was never created since
     * construction produces no option.
     */
    public void updateExtendedAttributes(Hashtable updatedExtendedAttributes, Hashtable removedExtendedAttributes) throws Exception {
        try {
            if (updatedExtendedAttributes != null) {
                setSystemOption("updatedExtendedAttributes", updatedExtendedAttributes);
            }
            if (removedExtendedAttributes != null) {
                setSystemOption("removedExtendedAttributes", removedExtendedAttributes);
            }
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Sends the accumulated tables but does not clear them, so a later save sends the same entries
     * again together with any new ones.
     */
    public void saveUpdatedExtendedAttributes() throws Exception {
        updateExtendedAttributes(updatedExtendedAttributes, removedExtendedAttributes);
    }

    /**
     * The four overloads accept ACLs as beans, Long objects, primitive longs or strings, and all
     * pass the array unchanged under the same "setScopeAcls" option name.
     */
    public void setScopeAcls(AccessControlListObjectClientBean[] acls) throws Exception {
        try {
            setSystemOption("setScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void setScopeAcls(Long[] acls) throws Exception {
        try {
            setSystemOption("setScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void setScopeAcls(long[] acls) throws Exception {
        try {
            setSystemOption("setScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void setScopeAcls(String[] acls) throws Exception {
        try {
            setSystemOption("setScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Mirrors setScopeAcls under the option name "deleteScopeAcls", with no primitive long
     * overload.
     */
    public void deleteScopeAcls(AccessControlListObjectClientBean[] acls) throws Exception {
        try {
            setSystemOption("deleteScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void deleteScopeAcls(Long[] acls) throws Exception {
        try {
            setSystemOption("deleteScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    public void deleteScopeAcls(String[] acls) throws Exception {
        try {
            setSystemOption("deleteScopeAcls", acls);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Passes an empty string as the option value; only the option name "deleteAllScopeAcls"
     * carries the request.
     */
    public void deleteAllScopeAcls() throws Exception {
        try {
            setSystemOption("deleteAllScopeAcls", "");
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }
}
