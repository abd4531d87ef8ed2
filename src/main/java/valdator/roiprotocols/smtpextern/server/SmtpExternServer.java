/*
 * Plain-socket counterpart of the SSL listener. It accepts SMTP clients on a ServerSocket and
 * starts one SmtpExternConnection thread per client, all sharing one SmtpExternSession built from
 * the class named in SmtpExternProperties. The constructor takes the port from MetaDb, lets the
 * settings file override it, binds and starts itself. startServer() therefore returns a running
 * listener, or an unstarted one when the port is zero or binding fails.
 */
package valdator.roiprotocols.smtpextern.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smtpextern.common.SmtpExternProperties;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class SmtpExternServer extends Thread {

  /**
   * Despite its name this holds a port number. The default stays when the MetaDb lookup fails at
   * any step, because that whole block swallows every Throwable.
   */
  private int serverSocket = 2501;

  private ServerSocket smtpSocket;

  private SmtpExternConnection smtpConnection;

  private boolean debug = true;

  private boolean shutdownServer = false;

  public SmtpExternServer() {
     {
       SessionController sessionController = null;
       try {
         RoiProperties rp = new RoiProperties();
         CredentialObject cro = new CredentialObject();
         cro.setUserName(rp.getRoiSystemUser());
         cro.setPassWord(rp.getRoiSystemPassword());
         cro.setModulInfo("SmtpExternServer");
         sessionController = SessionController.connect(cro);
         MetaDb mdb = sessionController.getMetaDbInstance();
         // Only the first value of the MetaDb property is used. A missing or non-numeric value
         // throws and keeps the previous port.
         serverSocket = new Integer(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control/Port")[0]).intValue();
       } catch (Throwable t) { }
       finally {
         if (sessionController != null) { try { sessionController.disconnect(); } catch (Exception es) { } }
       }
     }
     // a port of the settings file wins over the one in MetaDb; 0 turns the listener off
     serverSocket = SmtpExternProperties.getInstance().getPort("valdator.roiprotocols.smtpextern.Port", serverSocket);
     if (serverSocket <= 0) {
      return;
     }
     try {
      this.smtpSocket = new ServerSocket(this.serverSocket);
    } catch (IOException e) {
      handleException(e,"error cannot start");
      return;
    }
    this.start();
   }

  /**
   * Logs the throwable with the context text and, while debug is on, its stack trace.
   */
  private final void handleException(Throwable throwable, String comment) {
    writeErrorMsg(new StringBuffer().append(throwable.toString()).append(" ").append(comment).toString());
    if (this.debug) {
      throwable.printStackTrace();
    }
  }

  public final void run() {
    try {
      SmtpExternSession smtpSession = generateSmtpSession();

      do {
        Socket socket = null;
        try {
               if (this.debug) {
                  writeStatusMsg("SMTP Server waiting for connection...");
               }
               // Blocks until a client connects. When stopServer() closes the socket this throws,
               // and shutdownServer then lets the loop end instead of breaking out as on a real
               // error.
               socket = this.smtpSocket.accept();
            } catch (IOException ioexception) {
               handleException(ioexception, new StringBuffer().append("error checking port: ").append(serverSocket).toString());
               if (!shutdownServer) {
                  break;
               }
            }

           if (!shutdownServer) {
             if (this.debug) {
                 writeStatusMsg("SMTP Server starting new connectionhandler...");
             }
             this.smtpConnection = new SmtpExternConnection(smtpSession, socket);
             this.smtpConnection.start();
             if (this.smtpConnection == null) {
                 writeErrorMsg("ivSmtpConnection == null <- error");
             }
           }
        }

        while (!shutdownServer);
        System.err.println("Smtp-Server stopped");
      } catch (Throwable exception) {
          handleException(exception, "Exception happened in SMTP run Loop");
      }
   }

  /**
   * Loaded by name and instantiated once per run(), so the class needs a public no-argument
   * constructor.
   */
  private SmtpExternSession generateSmtpSession() throws Exception {
      String smtpSessionClass = SmtpExternProperties.getInstance().getSmtpSessionClass();
      Class sessionClass = Class.forName(smtpSessionClass);
      return (SmtpExternSession)sessionClass.newInstance();
   }

   private final void writeStatusMsg(String message) {
      System.err.println(message);
   }

   private final void writeErrorMsg(String errorMessage) {
      System.err.println(errorMessage);
   }

  public static final SmtpExternServer startServer() {
    System.out.println("Mailhub Suite SmtpExternServer (c) 1999-2010 Example Labs Ltd");
    SmtpExternServer server = new SmtpExternServer();
    return server;
  }

  /**
   * The flag must be set before the close so that the accept error is read as a shutdown. If the
   * constructor never bound a socket, the failing close is swallowed.
   */
  public void stopServer() {
    System.out.println("shutdown Smtp-Server starting");
    this.shutdownServer = true;
    try {
      this.smtpSocket.close();
    } catch (Exception ex) {
    }
  }
  
  /**
     * start program
     */
     public static void main(String[] args) {
      try {
        startServer();
      } catch (Exception exception) {
         System.err.println(exception);
      }
     }


}
