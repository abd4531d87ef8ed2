/*
 * Remote EJB contract for moving a document's content in numbered blocks between the client and a
 * format's content table, and for truncating, moving, copying and releasing that content on the
 * server. Every call passes the caller's SessionController first and declares both RemoteException
 * and Exception, so a client has to handle any checked failure. Blocks are addressed by contentId,
 * formatTableName and blockNumber, and blockSize gives their length.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.SessionController;

import javax.ejb.EJBObject;

/**
 * This is the remote interface for the Content enterprise bean: block-wise content transfer
 * into the content table of a format.
 */
public interface ContentRemote extends EJBObject {

    /**
     * closeTransfer takes only contentId and not formatTableName, so between the open and the
     * close the id alone has to identify the transfer.
     */
    public void openTransfer(SessionController sessionController, Long contentId, String formatTableName) throws java.rmi.RemoteException, java.lang.Exception;

    public void transferContent(SessionController sessionController, ContentTransferBean ctb, Long contentId, long blockNumber, String formatTableName, int blockSize) throws java.rmi.RemoteException, java.lang.Exception;

    public void transferContentUpdate(SessionController sessionController, ContentTransferBean ctb, Long contentId, long blockNumber, String formatTableName, int blockSize) throws java.rmi.RemoteException, java.lang.Exception;

    public void closeTransfer(SessionController sessionController, Long contentId) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * blockSize is a long here but an int in transferContent and transferContentUpdate, so one
     * value used for all of these calls must fit in an int.
     */
    public ContentTransferBean getBuffer(SessionController sessionController, Long contentId, long blockNumber, String formatTableName, long contentSize, long blockSize, boolean buffered) throws java.rmi.RemoteException, java.lang.Exception;

    public void truncate(SessionController sessionController, Long contentId, String formatTableName, long newFileLength, long blockSize) throws java.rmi.RemoteException, java.lang.Exception;

    public void moveContent(SessionController sessionController, Long docId, String sourceTable, String destinationTable) throws java.rmi.RemoteException, java.lang.Exception;

    public void copyContent(SessionController sessionController, Long sourceDocId, Long destinationDocId, String sourceTable, String destinationTable) throws java.rmi.RemoteException, java.lang.Exception;

    public void clearCache(SessionController sessionController, Long objectId) throws java.rmi.RemoteException, java.lang.Exception;

    public void closeForRead(SessionController sessionController, ContentInterface contentInterface) throws java.rmi.RemoteException, java.lang.Exception;
}
