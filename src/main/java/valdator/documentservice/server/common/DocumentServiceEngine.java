package valdator.documentservice.server.common;

import java.util.Hashtable;

/**
 * Runs a configured document service by name (e.g. "convertDOC2TXT").
 */
public class DocumentServiceEngine {

    /** Looks up the service's class and parameters and calls it. */
    public Hashtable callDocumentService(String serviceName, Hashtable callerParameters) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
