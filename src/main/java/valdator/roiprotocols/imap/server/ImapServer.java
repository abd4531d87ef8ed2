/*
 * Listens for plain IMAP clients and starts an ImapConnection thread for each accepted socket. The
 * no-argument constructor logs in as the system user only to read the port from a MetaDb property.
 * run opens a ServerSocket and accepts connections until stopServer sets the flag and closes the
 * socket.
 */
package valdator.roiprotocols.imap.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.net.ServerSocket;
import java.net.Socket;

public class ImapServer extends Thread {

  /**
   * Defaults to 143 and is replaced by the constructor argument or the configured value.
   */
  private int port = 143;
  private volatile ServerSocket serverSocket = null;
  private volatile boolean shutdownServer = false;

  /**
   * Passing -1 keeps the default port of 143.
   */
  public ImapServer(int port) {
    if (port != -1)
      this.port = port;
  }

  public ImapServer() {
    SessionController sessionController = null;
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject cred = new CredentialObject();
      cred.setUserName(rp.getRoiSystemUser());
      cred.setPassWord(rp.getRoiSystemPassword());
      cred.setModulInfo("ImapServerService");
  
      sessionController = SessionController.connect(cred);

      MetaDb mdb = sessionController.getMetaDbInstance();
      try {
        // Only the first value of the property is parsed; a missing, empty or non-numeric value
        // leaves the port at 143.
        port = new Integer(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/Port")[0]).intValue();
      } catch (Exception e) {
      }
          
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    } finally {
      // The session is needed only to read the port, so it is disconnected whether or not that
      // read succeeded.
      if (sessionController != null) {
        try {
          sessionController.disconnect();
        } catch (Exception e) {}
      }
    }
  }

  public void run() {
    try {

      // A port of zero or less disables the listener, and run returns without opening a socket.
      if (port > 0) {
        serverSocket = new ServerSocket(port);
        
        while (!shutdownServer) {
          Socket socket = null;
          socket = serverSocket.accept();
          // If setting up one connection fails, only that socket is closed and the loop keeps
          // accepting.
          try {
            socket.setTcpNoDelay(true);
            ImapConnection imapConnection = new ImapConnection(socket);
            imapConnection.start();
          } catch (Exception e) {
            try {
              socket.close();
            } catch (Exception e2) {}
            e.printStackTrace(System.err);
          }
        }
      }
    } catch (Exception e) {
      // closing the server socket in stopServer ends accept with an exception
      if (!shutdownServer)
        e.printStackTrace(System.err);
    }
  }

  /**
   * Ends the accept loop by closing the server socket; open connections keep running.
   */
  public void stopServer() {
    shutdownServer = true;
    try {
      if (serverSocket != null)
        serverSocket.close();
    } catch (Exception e) {
    }
  }

  /**
   * Reads the configured port, then starts the listener thread.
   */
  public static void main(String[] args) {
    ImapServer imapServer = new ImapServer();
    imapServer.start();
  }
}
