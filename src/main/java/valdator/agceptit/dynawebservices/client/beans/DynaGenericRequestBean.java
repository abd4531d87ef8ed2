package valdator.agceptit.dynawebservices.client.beans;

import java.io.Serializable;

/**
 * Base of all web-service request beans.
 */
public class DynaGenericRequestBean implements Serializable {
}
