package valdator.roi.lucene.ejb.interfaces.remote;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Interface for the Search Services.
 */
public interface RoiIndexRemote extends EJBObject
{
	/**
	 * Builds the index and returns true if successful else returns false.
	 * 
	 * @param sessionController
	 * @param txtAmount
	 * @param indexName
	 * @return boolean
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public boolean buildIndex(SessionController sessionController,
			TextIndexAmountBean txtAmount, String indexName)
			throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Searches the index for the given search string.
	 * 
	 * @param sessionController
	 * @param searchString
	 * @param iMaxHits
	 * @param pathOnly
	 * @return Vector containing the result of the search request.
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public java.util.Vector search(SessionController sessionController,
			String searchString, int iMaxHits, boolean pathOnly)
			throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Fetches the parsed text of a given object.
	 * 
	 * @param sessionController
	 * @param objectPath
	 * @param sData
	 * @return Hashtable containing the result
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public java.util.Hashtable getTextFromObject(
			SessionController sessionController, String objectPath, Hashtable sData)
			throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Optimizes an existing index.
	 * 
	 * @param sessionController
	 * @param indexName
	 * @return boolean
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public boolean optimize(SessionController sessionController, String indexName)
		throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Exports an existing index.
	 * 
	 * @param sessionController
	 * @param fileName
	 *            The name of the file in which the index will be exported
	 * @param complete
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public void exportIndex(SessionController sessionController, String fileName,
			boolean complete)
			throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Imports an index from the given file.
	 * 
	 * @param sessionController
	 * @param fileName
	 *            The file which contains the index
	 * @throws java.rmi.RemoteException
	 *             Might be thrown by the Application server
	 * @throws java.lang.Exception
	 */
	public void importIndex(SessionController sessionController, String fileName)
			throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * reopens the indexSearcher
	 * 
	 * @param sessionController
	 * @param indexName
	 * @throws Exception
	 * @throws RemoteException
	 */
	public void reopenIndexSearcher(SessionController sessionController,
			String indexName)
			throws java.lang.Exception, java.rmi.RemoteException;

	/**
	 * 
	 * @param sessionController
	 * @param count
	 *            how many objects should be fetched
	 * @param fromField
	 * @param onlyTypes
	 * @param restart
	 * @return Vector with all fetched return values
	 * @throws RemoteException
	 * @throws Exception
	 */
	public java.util.Vector getNextIdsForIndexing(
			SessionController sessionController, int count, String fromField,
			String onlyTypes, boolean restart)
		throws java.rmi.RemoteException, java.lang.Exception;

	/**
	 * Remote business method, so like every EJBObject method it must declare RemoteException, and
	 * its arguments cross the RMI boundary. The caller picks the index by name and passes a repeat
	 * count as a long.
	 */
	public void testLargeIndexCommit(SessionController sessionController,
			String indexName, long times)
		throws java.rmi.RemoteException, java.lang.Exception;

};
