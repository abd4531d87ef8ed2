package valdator.agceptit.metadb.client.beans;

import java.io.Serializable;

/**
 * Deployment descriptor of a service as stored in the meta database.
 */
public class DeploymentDescriptorBean implements Serializable {
}
