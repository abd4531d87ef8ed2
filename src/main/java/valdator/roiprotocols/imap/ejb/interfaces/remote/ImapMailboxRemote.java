/*
 * Remote EJB view of ImapMailboxEJB, whose getMailbox returns an ImapMailboxBean holding the
 * mailbox's messages keyed by UID, its id, its name and the read-only flag for the session's user.
 */
package valdator.roiprotocols.imap.ejb.interfaces.remote;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ImapMailboxRemote extends EJBObject {
  public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings, SessionController sessionController) throws RemoteException, Exception;
}
