/*
 * Listens for SMTP clients on a TLS server socket and hands each accepted socket to a new
 * SmtpExternConnection thread. The constructor settles the port, binds and starts the thread
 * itself, so startServer() only has to construct it. stopServer() ends the accept loop from
 * another thread. All connections of one listener share the single SmtpExternSession created at
 * the start of run().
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

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

public final class SmtpExternSSLServer extends Thread
{

   /**
    * Default port, kept when MetaDb has no usable SSLPort entry.
    */
   private int sslPort = 587;

   private ServerSocket smtpSSLSocket = null;

   private SmtpExternConnection smtpConnection = null;

   private boolean debug = true;

   private boolean shutdownServer = false;

   public SmtpExternSSLServer() {
     {
       SessionController sessionController = null;
       // A session with the system credentials is opened only to read the port, and the finally
       // block disconnects it whatever happens.
       try {
         RoiProperties rp = new RoiProperties();
         CredentialObject cro = new CredentialObject();
         cro.setUserName(rp.getRoiSystemUser());
         cro.setPassWord(rp.getRoiSystemPassword());
         cro.setModulInfo("SmtpExternServer");
         sessionController = SessionController.connect(cro);
         MetaDb mdb = sessionController.getMetaDbInstance();
         try {
           sslPort = new Integer(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control/SSLPort")[0]).intValue();
         } catch (Exception exx) { }
       } catch (Throwable t) { t.printStackTrace(System.err); }
       finally {
         if (sessionController != null) { try { sessionController.disconnect(); } catch (Exception es) { } }
       }
     }
     // a port of the settings file wins over the one in MetaDb; 0 turns the listener off
     sslPort = SmtpExternProperties.getInstance().getPort("valdator.roiprotocols.smtpextern.SSLPort", sslPort);
     // With no port the thread is never started, and smtpSSLSocket stays null.
     if (sslPort <= 0) {
       return;
     }
     try {
       // The default factory takes its keys from the JVM's standard javax.net.ssl system
       // properties.
       ServerSocketFactory ssf = SSLServerSocketFactory.getDefault();
       smtpSSLSocket = ssf.createServerSocket(sslPort);
     } catch (IOException e) {
       e.printStackTrace(System.err);
       return;
     }
     this.start();
   }

   public final void run() {
      try {
         SmtpExternSession smtpSession = generateSmtpSession();
         do {
            Socket socket = null;
            try {
               if (this.debug) {
                  System.out.println("SMTP Server waiting for connection...");
               }
               // stopServer() closes this socket, which makes accept() throw. The shutdown flag
               // then decides whether this is a real error that breaks the loop or a shutdown that
               // ends it through the loop condition.
               socket = this.smtpSSLSocket.accept();
            } catch (IOException ioexception) {
               ioexception.printStackTrace(System.err);
               if (!shutdownServer) {
                  break;
               }
            }
            if (!shutdownServer) {
               if (this.debug) {
                  System.out.println("SMTP Server starting new connectionhandler...");
               }
               // Each client gets its own thread; smtpConnection keeps only the most recent
               // handler.
               this.smtpConnection = new SmtpExternConnection(smtpSession, socket);
               this.smtpConnection.start();
               if (this.smtpConnection == null) {
                  System.err.println("ivSmtpConnection == null <- error");
               }
            }
         }
         while (!shutdownServer);
         System.err.println("Smtp-Server stopped");
      } catch (Throwable exception) {
         exception.printStackTrace(System.err);
      }
   }

   private SmtpExternSession generateSmtpSession() throws Exception {
      String smtpSessionClass = SmtpExternProperties.getInstance().getSmtpSessionClass();
      Class sessionClass = Class.forName(smtpSessionClass);
      return (SmtpExternSession)sessionClass.newInstance();
   }

   public static final SmtpExternSSLServer startServer() {
      System.out.println("Mailhub Suite SmtpExternServer (c) 1999-2010 Example Labs Ltd");
      SmtpExternSSLServer server = new SmtpExternSSLServer();
      return server;
   }

   /**
    * The flag is set before the close so that the accept loop reads the resulting exception as a
    * shutdown. If the listener never bound a socket, the failing close is swallowed.
    */
   public void stopServer() {
      System.out.println("shutdown Smtp-Server starting");
      this.shutdownServer = true;
      try {
         this.smtpSSLSocket.close();
      } catch (Exception ex) {}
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
