/*
 * Looks up a service's implementation class and parameters in the MetaDb, calls the implementation
 * with them and the caller's parameters, and returns its result table unchanged. A single static
 * session, opened on first use, is shared by all instances and threads and guarded by connectLock.
 */
package valdator.documentservice.server.common;

import java.util.Hashtable;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

/**
 * Runs a configured document service by name (e.g. "convertDOC2TXT") in this JVM. A service is
 * the MetaDb bundle MAIN_MODULE_MANAGEMENT/documentservice/control/services/&lt;serviceName&gt;: its
 * entry Class names the DocumentServiceInterface implementation, its entries ParameterNames and
 * ParameterValues give the service parameters. The MetaDb is read with the system user's session.
 */
public class DocumentServiceEngine {

    /** The MetaDb bundle holding one bundle per service. */
    public static final String SERVICES_KEY = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/";

    /**
     * Shared by all callers; it is set once under connectLock and never cleared.
     */
    private static SessionController sessionController = null;

    private static final Object connectLock = new Object();

    /** Looks up the service's class and parameters and calls it. */
    public Hashtable callDocumentService(String serviceName, Hashtable callerParameters) throws Exception {
        MetaDb metaDb = getMetaDb();
        String key = SERVICES_KEY + serviceName;
        // Only the first value of Class is used, after trimming; a missing or blank entry ends the
        // call before any class is loaded.
        String[] className = metaDb.getSimplePropertyValue(key + "/Class");
        if (className == null || className[0].trim().length() == 0) {
            throw new Exception("Document service not configured: " + serviceName);
        }
        Hashtable serviceParameters = null;
        try {
            // Any Throwable while reading the parameters becomes an Exception that names the
            // service; a null result becomes an empty table, so the service always gets a non-null
            // map.
            serviceParameters = metaDb.getParameterHash(key);
        } catch (Throwable t) {
            throw new Exception("Document service parameters not readable: " + serviceName + ": " + t);
        }
        if (serviceParameters == null) {
            serviceParameters = new Hashtable();
        }
        System.err.println("DocumentService: " + serviceName + " (" + className[0] + ")");
        // Makes a new instance on every call through the public no-argument constructor; a class
        // that does not implement DocumentServiceInterface fails with ClassCastException.
        DocumentServiceInterface service = (DocumentServiceInterface) Class.forName(className[0].trim()).newInstance();
        return service.callDocumentService(metaDb, serviceParameters, callerParameters);
    }

    /** The MetaDb of the system user's session, connected on first use. */
    private static MetaDb getMetaDb() throws Exception {
        // The lock lets only one thread connect; later calls ask the existing controller to
        // reconnect when needed instead of opening a second session.
        synchronized (connectLock) {
            if (sessionController == null) {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("DocumentServiceEngine");
                sessionController = SessionController.connect(credential);
            } else {
                sessionController.reconnectIfNeeded();
            }
            return sessionController.getMetaDbInstance();
        }
    }
}
