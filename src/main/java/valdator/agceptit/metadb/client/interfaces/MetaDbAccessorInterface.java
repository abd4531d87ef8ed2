/*
 * Declares the contract that a MetaDb backend implements. A caller opens a session with connect,
 * stores the returned key in the environment, and passes that environment to every later read.
 * getPropertyChanges reports which ids have changed, so a caller can drop or refresh its cached
 * copies of those ids.
 */
package valdator.agceptit.metadb.client.interfaces;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;

/**
 * Backend of MetaDb: reads properties from the meta database.
 */
public interface MetaDbAccessorInterface {

    /** Opens a session and returns its key. */
    public String connect(MetaDbEnvironment env) throws MetaDbException;

    /**
     * Declared to throw MetaDbException, so a failed check is reported apart from a plain false
     * result.
     */
    public boolean isConnected(MetaDbEnvironment env) throws MetaDbException;

    /** Reads one entry; a key prefixed "NotCached:" bypasses caches of the backend. */
    public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment env) throws MetaDbException;

    /** Lists the bundles and entries below a key. */
    public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment env) throws MetaDbException;

    /** Returns the ids changed since the last call, or "all". */
    public String[] getPropertyChanges(MetaDbEnvironment env) throws MetaDbException;

    /**
     * Looks up the descriptor of the named service, using the same environment as the other reads.
     */
    public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment env) throws MetaDbException;
}
