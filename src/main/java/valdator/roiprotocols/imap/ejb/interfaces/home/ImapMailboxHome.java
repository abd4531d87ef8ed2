/*
 * EJB home for the mailbox session bean; create returns the remote interface through which
 * getMailbox is called.
 */
package valdator.roiprotocols.imap.ejb.interfaces.home;

import valdator.roiprotocols.imap.ejb.interfaces.remote.ImapMailboxRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ImapMailboxHome extends EJBHome {
    public ImapMailboxRemote create() throws CreateException, RemoteException;
}
