package valdator.documentservice.client.common;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Client of the document service of a (possibly remote) server.
 */
public class DocumentServiceWSUtils {

    private int timeout = 0;

    /** The time in milliseconds a call may take. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The name of the server that runs the document service by default. */
    public String getDefaultServer() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Converts the content of the stream with the service and writes the result to outputFile. */
    public void convertFile(MetaDb metaDb, String serverName, String serviceName, InputStream inputStream, long size, File outputFile) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Converts the input file with the service and writes the result to outputFile. */
    public void convertFile(MetaDb metaDb, String serverName, String serviceName, File inputFile, File outputFile, Hashtable additionalParameters) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
