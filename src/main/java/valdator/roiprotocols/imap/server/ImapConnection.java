/*
 * Serves one IMAP client socket on its own thread. The constructor wraps the socket in an
 * ImapConnectionBean. run sends the greeting, sets the state, and calls
 * ImapCommands.handleCommands repeatedly until it returns true. The finally block then tears down
 * the idle thread, the session registration, the communication channel and the session, in that
 * order.
 */
package valdator.roiprotocols.imap.server;

import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.commands.ImapCommands;

import java.net.Socket;

import org.apache.log4j.Logger;

public class ImapConnection extends Thread {

  private ImapConnectionBean    connectionBean  = null;

  private static Logger logger = Logger.getLogger(ImapConnection.class);
  
  public ImapConnection(Socket socket) throws Exception {
    connectionBean = new ImapConnectionBean(socket);
    logger.info(new StringBuffer()
        .append("IMAP #").append(connectionBean.getConnectionId())
        .append(" New connection opened.")
        .toString());
  }
  
  public void run() {
    try {
      connectionBean.getCommunicationHelper().send("* OK IMAP4rev1 Example Mail 6.4.5 IMAP-Service Ready\r\n");

      // State 1 is set after the greeting and before the first command is read, so commands start
      // from this state.
      connectionBean.setImapState(1);

      ImapCommands commandHandler = new ImapCommands(connectionBean);
  
      boolean disconnect;
      try {
        do {
          // Each call handles client input, and a true result ends the loop; an exception also
          // ends it after being logged.
          disconnect = commandHandler.handleCommands();
        } while (disconnect == false);
      } catch (Exception e) {
        logger.error(new StringBuffer()
            .append("IMAP #").append(connectionBean.getConnectionId())
            .append(" Something went wrong: ")
            .toString(), e);
      }
    } catch (Exception e) {
      logger.error(new StringBuffer()
          .append("IMAP #").append(connectionBean.getConnectionId())
          .append(" Something went wrong: ")
          .toString(), e);
    } finally {
      // The session may be null here, so the unselect runs inside its own try, and failures are
      // ignored so the later cleanup steps still run.
      try { connectionBean.getImapSession().unselectMailbox(connectionBean); } catch (Exception e) {}
  
      if (connectionBean.getIdleThread() != null) { 
        // done only sets a flag, so the idle thread may send one more status update before it
        // stops.
        connectionBean.getIdleThread().done();
        connectionBean.setIdleThread(null);
      }
      if (connectionBean.getImapSession() != null)
        connectionBean.getImapSession().removeConnection(connectionBean);
      if (connectionBean.getCommunicationHelper() != null) {
        connectionBean.getCommunicationHelper().close();
      }
      // The session is disconnected last, after this connection has been removed from it and its
      // channel closed.
      if (connectionBean.getImapSession() != null)
        connectionBean.getImapSession().disconectSession();
    }
    logger.info(new StringBuffer()
      .append("IMAP #").append(connectionBean.getConnectionId())
      .append(" Connection closed.")
      .toString());
  }
}
