/*
 * Runs an IMAP IDLE wait in the background. run sends the "+ idling" continuation and then, until
 * done is called, polls the connection's selected mailbox every 10 seconds and forwards any
 * non-empty status response to the client. The command's sequence id is kept so whoever ends the
 * idle can read it through getSequenceId.
 */
package valdator.roiprotocols.imap.server;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;

import org.apache.log4j.Logger;

public class ImapIdleThread extends Thread {
  
private ImapConnectionBean           connectionBean           = null;
private ImapCommandRequestBean       imapCommandBean          = null;
private ImapCommunicationHelper      communicationHelper      = null;
private String                       sequenceId               = null;
/**
 * Set by done and checked once per loop pass, so the thread can keep running for up to one
 * 10-second sleep after done is called.
 */
private boolean                      threadDone               = false;

private static Logger logger     = Logger.getLogger(ImapIdleThread.class);

  public ImapIdleThread(ImapConnectionBean connectionBean, ImapCommandRequestBean imapCommandBean, ImapCommunicationHelper communicationHelper) {
    this.connectionBean           = connectionBean;
    this.imapCommandBean          = imapCommandBean;
    this.communicationHelper      = communicationHelper;
  }

  public void run() {
    try {
      sequenceId = imapCommandBean.getSequence();
      ImapSelectedMailboxBean selectedMailboxBean = connectionBean.getSelectedMailboxBean();
      // With no mailbox selected, the thread still sends the continuation and sleeps in the loop,
      // but it sends no updates.
      if (selectedMailboxBean == null) {
        if (logger.isDebugEnabled())
          logger.debug(new StringBuffer()
              .append("IMAP #").append(connectionBean.getConnectionId())
              .append(" No mailbox selected for idling, doing nothing...")
              .toString());
      }
      communicationHelper.send("+ idling\r\n");
  
      while (!threadDone) {
        if (selectedMailboxBean != null) {
          // Uses the mailbox that was selected when run started; a mailbox selected later is not
          // picked up.
          String response = selectedMailboxBean.getStatusResponse(false);
          if (response.length() > 0)
            communicationHelper.send(response);
        }
        this.sleep(10000);
      }
    } catch (Exception e) {
      // Any exception, including a failed send or an interrupt during sleep, ends the thread.
      e.printStackTrace(System.err);
    }
  }

  public void done() {
    this.threadDone = true;
  }

  /**
   * Returns null until run has read the sequence from the command bean.
   */
  public String getSequenceId() { return sequenceId; }
}
