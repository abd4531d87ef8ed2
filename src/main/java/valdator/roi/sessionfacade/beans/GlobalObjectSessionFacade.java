/*
 * Holds builder-style state that callers fill through setters: attributes under upper-cased names,
 * system options, scope ACLs and flags. create and update copy this state into a definition
 * through fillDefinition. create builds on the class definition and the destination folder, draws
 * a sequence id first and sends the definition to the class's remote reference; update builds on a
 * new definition of the object set by setGlobalObject. Both wrap their work in the protected
 * transaction helpers, which subclasses use the same way around their extra steps, and nothing is
 * cleared after a call.
 */
package valdator.roi.sessionfacade.beans;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates objects: the caller sets the attributes and options, then calls create()
 * (new object in the destination folder) or update() (the object set by setGlobalObject).
 */
public class GlobalObjectSessionFacade {

    private SessionController sessionController = null;
    /**
     * Set by every subclass constructor; create reads its class id.
     */
    private GlobalObjectClientBeanDefinition globalObjectClientBeanDefinition = null;
    private GlobalObjectClientBean globalObject = null;
    /**
     * Only create reads it; update ignores the folder.
     */
    private FolderObjectClientBean destinationFolder = null;
    private boolean withTransaction = false;
    private boolean nameWithId = false;
    private boolean classnameFromDestinationFolder = false;
    /**
     * Attribute values keyed by upper-cased name; never holds null, because Hashtable rejects null
     * values and the setters remove the entry instead.
     */
    private Hashtable attributes = new Hashtable();
    /**
     * System options under the names as given, not upper-cased, passed whole to
     * setAllSystemOption.
     */
    private Hashtable systemOptions = new Hashtable();
    /**
     * Null means fillDefinition leaves the definition's scope ACLs alone.
     */
    private AccessControlListObjectClientBean[] scopeACLs = null;

    /** The place of the id in a name given with nameWithId. */
    private static final String ID_TOKEN = "$$ID$$";

    public GlobalObjectSessionFacade(SessionController sessionController) throws Exception {
        this.sessionController = sessionController;
    }

    /** The definition that decides the class of a new object. */
    public void setGlobalObjectClientBeanDefinition(GlobalObjectClientBeanDefinition globalObjectClientBeanDefinition) {
        this.globalObjectClientBeanDefinition = globalObjectClientBeanDefinition;
    }

    /** The object update() changes. */
    public void setGlobalObject(GlobalObjectClientBean globalObject) {
        this.globalObject = globalObject;
    }

    /** The folder create() puts the new object in. */
    public void setDestinationFolder(FolderObjectClientBean destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    /** Whether create() and update() run in their own transaction. */
    public void setWithTransaction(boolean withTransaction) {
        this.withTransaction = withTransaction;
    }

    /** Whether the id of a new object goes into its name (in place of "$$ID$$", else appended). */
    public void setNameWithId(boolean nameWithId) {
        this.nameWithId = nameWithId;
    }

    /** Whether a new object takes its class from the destination folder. */
    public void setClassnameFromDestinationFolder(boolean classnameFromDestinationFolder) {
        this.classnameFromDestinationFolder = classnameFromDestinationFolder;
    }

    /** Sets an attribute value of the object; null removes it. */
    public void setAttribute(String name, Object value) {
        setAttributeInternal(name, value);
    }

    /**
     * Same null rule as attributes, but names keep their case, so "Foo" and "FOO" are two options.
     */
    public void setSystemOption(String name, Object value) {
        if (value == null)
            systemOptions.remove(name);
        else
            systemOptions.put(name, value);
    }

    /**
     * Upper-casing makes "name" and "NAME" one key; the later call wins.
     */
    protected void setAttributeInternal(String name, Object value) {
        if (value == null)
            attributes.remove(name.toUpperCase());
        else
            attributes.put(name.toUpperCase(), value);
    }

    /** Whether a value is set for the attribute. */
    protected boolean hasAttribute(String name) {
        return attributes.containsKey(name.toUpperCase());
    }

    /** The scope ACLs the object passes on. */
    protected void setScopeACLs(AccessControlListObjectClientBean[] scopeACLs) {
        this.scopeACLs = scopeACLs;
    }

    /** A new transaction handler if the facade runs with its own transaction, else null. */
    protected RoiTransactionHandler getRoiTransactionHandler() {
        // A fresh handler per call; null turns begin, complete and abort into no-ops, so the work
        // runs without a transaction of its own.
        if (withTransaction)
            return new RoiTransactionHandler();
        return null;
    }

    protected void beginTransaction(RoiTransactionHandler rth) throws Exception {
        if (rth != null)
            rth.begin();
    }

    /** Ends the transaction and returns null, so a later abortTransaction does nothing. */
    protected RoiTransactionHandler completeTransaction(RoiTransactionHandler rth) throws Exception {
        if (rth != null)
            rth.end();
        return null;
    }

    /** Aborts a transaction not yet completed and returns null. */
    protected RoiTransactionHandler abortTransaction(RoiTransactionHandler rth) throws Exception {
        // rth.abort is reached only if completeTransaction did not run or rth.end threw, since
        // completeTransaction otherwise has already nulled the variable.
        if (rth != null)
            rth.abort();
        return null;
    }

    /**
     * Creates the object in the destination folder: the class of the definition (or the one the
     * destination folder gives for it), the attributes and options set, the folder's ACL unless
     * one is set, and with nameWithId "$$ID$$" in the name replaced by the new id (or the id
     * appended).
     */
    public GlobalObjectClientBean create() throws Exception {
        GlobalObjectClientBean bean = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // def is the facade's own definition object, not a copy, so the attributes, id and
            // name set below remain in it after the call unless the folder supplies another.
            GlobalObjectClientBeanDefinition def = globalObjectClientBeanDefinition;
            // The facade's definition goes along as the last argument; a null result from the
            // folder keeps it.
            if (classnameFromDestinationFolder && destinationFolder != null) {
                GlobalObjectClientBeanDefinition folderDef = (GlobalObjectClientBeanDefinition) destinationFolder.getCreateDefinition(sessionController,
                        sessionController.getClassObject(def.getClassId()), null, def);
                if (folderDef != null) {
                    def = folderDef;
                }
            }
            // Runs before the ACL check, so an ACL set through setAttribute stops the folder's ACL
            // from being copied.
            fillDefinition(def);
            if (destinationFolder != null) {
                if (def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) == null) {
                    def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, destinationFolder.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
                }
                def.setAddToFolderOption(destinationFolder);
            }
            // The id is drawn before the object exists so that the name below can contain it.
            Long id = sessionController.getSequenceId();
            def.setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, AttributeValue.newAttributeValueObject(id));
            String name = def.getName();
            if (nameWithId && name != null) {
                // String.replace swaps every "$$ID$$": with id 1234, "Invoice-$$ID$$" becomes
                // "Invoice-1234", and "Invoice" becomes "Invoice1234".
                def.setName(name.indexOf(ID_TOKEN) >= 0 ? name.replace(ID_TOKEN, id.toString()) : name + id);
            }
            // The class id picks the remote reference that builds the object; the bean it returns
            // is the new object.
            bean = (GlobalObjectClientBean) SuperObjectClientBean.getRemoteReference(sessionController, def.getClassId()).create(sessionController, def);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return bean;
    }

    /** Writes the attributes, options and scope ACLs set to the object set by setGlobalObject. */
    public GlobalObjectClientBean update() throws Exception {
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // Requires setGlobalObject first; the definition comes from the object, and
            // fillDefinition adds the facade's values to it.
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(sessionController);
            fillDefinition(def);
            globalObject.update(def);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        // Returns the same bean that was passed to setGlobalObject, not one read again after the
        // update.
        return globalObject;
    }

    /** The session of the facade. */
    protected SessionController getSessionController() {
        return sessionController;
    }

    /** The object set by setGlobalObject. */
    protected GlobalObjectClientBean getGlobalObject() {
        return globalObject;
    }

    protected FolderObjectClientBean getDestinationFolder() {
        return destinationFolder;
    }

    /** Puts the attributes, system options and scope ACLs set into the definition. */
    private void fillDefinition(GlobalObjectClientBeanDefinition def) throws Exception {
        // Entries are written in Hashtable order, which is unspecified; each value goes through
        // toAttributeValue.
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            def.setAttribute(name, toAttributeValue(attributes.get(name)));
        }
        def.setAllSystemOption(systemOptions);
        if (scopeACLs != null) {
            def.setScopeAcls(scopeACLs);
        }
    }

    /** The value as an AttributeValue of its type; beans give references to them. */
    private static AttributeValue toAttributeValue(Object value) throws Exception {
        // Branch order matters for values of several types: DirectoryObjectClientBean is tested
        // before GlobalObjectClientBean, so a value that is both is converted as a directory
        // object.
        if (value instanceof AttributeValue) {
            return (AttributeValue) value;
        } else if (value instanceof String[]) {
            return AttributeValue.newAttributeValueObject((String[]) value);
        } else if (value instanceof Boolean) {
            return AttributeValue.newAttributeValueObject((Boolean) value);
        } else if (value instanceof Integer) {
            return AttributeValue.newAttributeValueObject((Integer) value);
        } else if (value instanceof Long) {
            return AttributeValue.newAttributeValueObject((Long) value);
        } else if (value instanceof Double) {
            // Double alone uses the AttributeValueDouble constructor rather than a factory method.
            return new AttributeValueDouble((Double) value);
        } else if (value instanceof Date) {
            return AttributeValue.newAttributeValueObject((Date) value);
        } else if (value instanceof DirectoryObjectClientBean) {
            return AttributeValue.newAttributeValueObject((DirectoryObjectClientBean) value);
        } else if (value instanceof GlobalObjectClientBean) {
            return AttributeValue.newAttributeValueObject((GlobalObjectClientBean) value);
        } else if (value instanceof InternalObjectClientBean) {
            return AttributeValue.newAttributeValueObject((InternalObjectClientBean) value);
        }
        // Any other type becomes text, e.g. a Float 2.5 is stored as "2.5"; a null value cannot
        // arrive here because the attributes map never holds null.
        return AttributeValue.newAttributeValueObject(value.toString());
    }
}
