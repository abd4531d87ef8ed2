/*
 * Holds the state of one client connection: a numeric id, the IMAP protocol state, the time of
 * last activity, the helper built on the socket, the selected mailbox, the session and any idle
 * thread. The constructor starts each connection as not authenticated and builds the helper.
 * checkConnectionTimeout compares the idle time against a 30-minute limit and can also keep the
 * connection alive.
 */
package valdator.roiprotocols.imap.server.beans;

import valdator.roiprotocols.imap.server.ImapIdleThread;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;

import java.net.Socket;

public class ImapConnectionBean {
  private long connectionId = -1;
  /**
   * Holds one of the STATE_ constants. The constructor sets it to STATE_NOTAUTHENTICATED.
   */
  private int imapState = -1;
  private long lastAccessTime = -1;
  private ImapCommunicationHelper communicationHelper = null;
  private ImapSelectedMailboxBean selectedMailboxBean = null;
  private ImapSession imapSession = null;
  private ImapIdleThread idleThread = null;
  /**
   * This counter is static, so all instances share it. Each constructor takes its current value as
   * the id and then increments it, so ids start at 0.
   */
  private static long connectionIdPool = 0;

  /**
   * 1000 * 60 * 30 = 1,800,000 ms.
   */
  public static final int CONNECTION_TIMEOUT = 1000 * 60 * 30; // 30min

  public static final int STATE_LOGOUT = 0;
  public static final int STATE_NOTAUTHENTICATED = 1;
  public static final int STATE_AUTHENTICATED = 2;
  public static final int STATE_SELECTED = 3;

  public ImapConnectionBean(Socket socket) throws Exception {
    imapState = STATE_NOTAUTHENTICATED;
    connectionId = connectionIdPool++;
    lastAccessTime = System.currentTimeMillis();

    // The connection id is passed on to the helper together with the socket.
    communicationHelper = new ImapCommunicationHelper(socket, connectionId);
  }

  /**
   * Returns true while less than CONNECTION_TIMEOUT has passed since the last access. With
   * keepAlive set, it also keeps the session alive and resets the access time; without it, it only
   * checks. Example: last access at 0 gives true at 1,799,999 and false at 1,800,000. A false
   * result leaves lastAccessTime unchanged.
   */
  public boolean checkConnectionTimeout(boolean keepAlive) throws Exception {
    long actualTime = System.currentTimeMillis();
    if ((actualTime - lastAccessTime) < CONNECTION_TIMEOUT) {
      if (keepAlive) {
        if (imapSession != null) {
          imapSession.keepAlive();
        }
        lastAccessTime = actualTime;
      }
      return true;
    } else {
      return false;
    }
  }

  public long getConnectionId() {
    return this.connectionId;
  }

  public int getImapState() {
    return this.imapState;
  }

  public void setImapState(int imapState) {
    this.imapState = imapState;
  }

  public long getLastAccessTime() {
    return this.lastAccessTime;
  }

  public void setLastAccessTime(long lastAccessTime) {
    this.lastAccessTime = lastAccessTime;
  }

  public ImapCommunicationHelper getCommunicationHelper() {
    return this.communicationHelper;
  }

  public void setCommunicationHelper(ImapCommunicationHelper communicationHelper) {
    this.communicationHelper = communicationHelper;
  }

  public ImapSelectedMailboxBean getSelectedMailboxBean() {
    return this.selectedMailboxBean;
  }

  public void setSelectedMailboxBean(ImapSelectedMailboxBean selectedMailboxBean) {
    this.selectedMailboxBean = selectedMailboxBean;
  }

  public ImapSession getImapSession() {
    return this.imapSession;
  }

  public void setImapSession(ImapSession imapSession) {
    this.imapSession = imapSession;
  }

  public ImapIdleThread getIdleThread() {
    return this.idleThread;
  }

  public void setIdleThread(ImapIdleThread idleThread) {
    this.idleThread = idleThread;
  }
}
