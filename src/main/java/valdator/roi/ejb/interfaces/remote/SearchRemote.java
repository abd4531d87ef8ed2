/*
 * Remote EJB contract for running a prepared SQL select on the server with its bind values and
 * returning the result to the client.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchResultSet;

import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * This is the remote interface for the Search enterprise bean: runs the SQL built by
 * SearchLowLevel with its bind values.
 */
public interface SearchRemote extends EJBObject {

    /**
     * The values in bindAttributeValue are bound to the placeholders of select in their order, and
     * distinctClassnames and distinctAttnames belong to the isDistinct case.
     */
    public SearchResultSet openSearch(SessionController sessionController, String tableName, boolean setAccessSettings, boolean countOnly, String select, Vector bindAttributeValue, boolean withDeletor, boolean isDistinct, String[] distinctClassnames, String[] distinctAttnames) throws java.rmi.RemoteException, java.lang.Exception;

    public ArrayList specialSearch(SessionController sessionController, String select, String[] selectAttributeDataTypes, Vector bindAttributeValue, boolean setAccessSettings, boolean countOnly, boolean withDeletor) throws java.rmi.RemoteException, java.lang.Exception;
}
