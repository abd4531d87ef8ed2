package valdator.roi.sessionfacade.beans;

import java.util.Hashtable;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates objects: the caller sets the attributes and options, then calls create()
 * (new object in the destination folder) or update() (the object set by setGlobalObject).
 */
public class GlobalObjectSessionFacade {

    private SessionController sessionController = null;
    private GlobalObjectClientBeanDefinition globalObjectClientBeanDefinition = null;
    private GlobalObjectClientBean globalObject = null;
    private FolderObjectClientBean destinationFolder = null;
    private boolean withTransaction = false;
    private boolean nameWithId = false;
    private boolean classnameFromDestinationFolder = false;
    private Hashtable attributes = new Hashtable();
    private Hashtable systemOptions = new Hashtable();
    private AccessControlListObjectClientBean[] scopeACLs = null;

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

    /** Whether the object id is appended to the name of a new object. */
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

    public void setSystemOption(String name, Object value) {
        if (value == null)
            systemOptions.remove(name);
        else
            systemOptions.put(name, value);
    }

    protected void setAttributeInternal(String name, Object value) {
        if (value == null)
            attributes.remove(name.toUpperCase());
        else
            attributes.put(name.toUpperCase(), value);
    }

    /** The scope ACLs the object passes on. */
    protected void setScopeACLs(AccessControlListObjectClientBean[] scopeACLs) {
        this.scopeACLs = scopeACLs;
    }

    /** A new transaction handler if the facade runs with its own transaction, else null. */
    protected RoiTransactionHandler getRoiTransactionHandler() {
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
        if (rth != null)
            rth.abort();
        return null;
    }

    /** Creates the object in the destination folder. */
    public GlobalObjectClientBean create() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Writes the attributes to the object set by setGlobalObject. */
    public GlobalObjectClientBean update() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
