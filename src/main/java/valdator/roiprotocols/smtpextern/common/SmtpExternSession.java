/*
 * Keeps each connection thread's repository login in a ThreadLocal, so one shared instance serves
 * all connections. connect first releases any login this thread still holds and then stores a new
 * SessionController. getSessionController and isConnected read that controller, and disconnect
 * clears it and closes it.
 */
package valdator.roiprotocols.smtpextern.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import java.net.Socket;

/**
 * Login of an SMTP client against the repository. The class to use is named by
 * SmtpExternProperties.getSmtpSessionClass() and created by reflection, once per server; each
 * connection runs in its own thread, so the login is kept per thread.
 */
public class SmtpExternSession
{
   private final ThreadLocal sessionControllers = new ThreadLocal();

   /** Logs the user in; throws if name or password do not match. */
   public void connect(Socket socket, String user, String password) throws Exception {
      // Releases an earlier login of this thread so that a second connect does not leave a session
      // open.
      disconnect();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(user);
      credential.setPassWord(password);
      credential.setModulInfo("SmtpExternServer");
      sessionControllers.set(SessionController.connect(credential));
   }

   public boolean isConnected() {
      return sessionControllers.get() != null;
   }

   /** The session of the logged in user of this connection, null before connect. */
   public SessionController getSessionController() {
      return (SessionController) sessionControllers.get();
   }

   public void disconnect() throws Exception {
      SessionController sessionController = (SessionController) sessionControllers.get();
      // Cleared before the remote disconnect, so the thread counts as logged out even if that call
      // throws.
      sessionControllers.set(null);
      if (sessionController != null) {
         sessionController.disconnect();
      }
   }
}
