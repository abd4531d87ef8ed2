/*
 * Contract every converter fulfils: serviceParameters configure the service, callerParameters
 * describe one request, and the returned Hashtable reports its outcome.
 */
package valdator.documentservice.server.interfaces;

import java.util.Hashtable;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * A document service (converter). callerParameters carry "inputFile" and options; the result
 * carries "outputFile", or "failed" = "true".
 */
public interface DocumentServiceInterface {

    public Hashtable callDocumentService(MetaDb metaDb, Hashtable serviceParameters, Hashtable callerParameters) throws Exception;
}
