package valdator.roiprotocols.smtpextern.common;

import java.net.Socket;

/**
 * Login of an SMTP client against the repository. The class to use is named by
 * SmtpExternProperties.getSmtpSessionClass() and created by reflection.
 */
public class SmtpExternSession
{
   private boolean connected = false;

   public void connect(Socket socket, String user, String password) throws Exception {
      throw new UnsupportedOperationException("not yet implemented");
   }

   public boolean isConnected() {
      return connected;
   }

   public void disconnect() throws Exception {
      throw new UnsupportedOperationException("not yet implemented");
   }
}
