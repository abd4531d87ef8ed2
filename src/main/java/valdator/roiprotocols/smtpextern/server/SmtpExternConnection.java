/*
 * Runs one SMTP dialogue on its own thread for a socket handed over by a listener. run() reads
 * command lines, splits each into paramTokens on spaces and semicolons, and dispatches on the
 * upper-cased first token. The AUTH helpers read their arguments from the rest of those tokens
 * through readNextCommand before prompting the client. DATA and RCPT are refused until a
 * successful AUTH sets authUser. cmdDATA spools the message to a temp file, which callStorage
 * passes with the session to a storage class named in SmtpExternProperties. The SmtpExternSession
 * comes from the listener and is the same object for all of that listener's connections.
 */
package valdator.roiprotocols.smtpextern.server;

import valdator.commons.string.StringUtils;
import valdator.roiprotocols.smtpextern.common.SmtpExternProperties;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;
import valdator.roiprotocols.smtpextern.storage.MailStorageInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SmtpExternConnection extends Thread {

   private Socket clientSocket;

   private BufferedReader inStream;

   private PrintWriter outStream;

   private String fromAddress = null;

   /**
    * Recipient addresses collected by RCPT, with the angle brackets removed; HELO, EHLO and RSET
    * empty this list.
    */
   private Vector addresses;

   private boolean debug = true;

   private SmtpExternSession smtpSession = null;

   /**
    * Non-null only while authenticated: the AUTH helpers reset it to null on every failure, and
    * checkAuth tests this field alone.
    */
   private String authUser = null;
   private String authPass = null;

   /**
    * Remaining tokens of the current command line; run() replaces it for every line it reads.
    */
   private StringTokenizer paramTokens = null;
   
   /**
    * If the socket streams cannot be opened, the error is logged, the socket is closed and the
    * stream fields stay null.
    */
   public SmtpExternConnection(SmtpExternSession smtpSession, Socket socket) {
      this.addresses = new Vector();
      this.clientSocket = socket;
      this.smtpSession = smtpSession;
      try {
         this.inStream = new BufferedReader(new InputStreamReader(clientSocket
               .getInputStream()));
         this.outStream = new PrintWriter(new OutputStreamWriter(clientSocket
               .getOutputStream()));
      } catch (Exception exception) {
         handleException(exception);
         try {
            this.clientSocket.close();
         } catch (Exception ex) {
            return;
         }
      }
   }

   /**
    * Receives the mail data into a temporary file until a line containing
    * only "." arrives, then hands the file to the mail storage.
    */
   private final void cmdDATA() {
      this.println("354 send the mail data, end with .");
      
      File temp = null;
      try {
         temp = File.createTempFile("tempmail", ".eml");
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));
         String input = null;
         for (;;) {
            // At end of stream readLine returns null, so equals throws here. That exception ends
            // in the 550 reply below, and the temp file is still deleted in finally.
            input = this.inStream.readLine();
            if (input.equals(".")) {
               break;
            }
            // the client doubles a leading dot of a data line (RFC 5321, 4.5.2)
            if (input.startsWith(".")) {
               input = input.substring(1);
            }
            writer.write(new StringBuffer().append(input).append("\r\n").toString());
         }
         writer.close();
         // The writer is closed first so that storage reads a complete file; 250 is sent only when
         // storage throws nothing.
         this.callStorage(temp);
         this.println("250 OK");
      } catch (Exception exception) {
         this.println("550 ERROR");
         handleException(exception);
      } finally {
         try {
            temp.delete();
         } catch (Exception e) {}
      }
   }

   /**
    * Process the AUTH command
    */
   private final void cmdAUTH(String param) {
      // A second AUTH after a success is rejected. The mechanism name arrives here already
      // upper-cased from run().
      if (authUser != null) {
         println("503 User has previously authenticated.  Further authentication is not required!");
      } else if (param == null || param.length() == 0) {
         println("501 Usage: AUTH (authentication type) <challenge>");
      } else {
         if (param.equals("PLAIN")) {
            doPlainAuth();
         } else if (param.equals("LOGIN")) {
            doLoginAuth();
         } else {
            println("504 Unrecognized Authentication Type");
         }
      }
   }

   private void doPlainAuth() {
     StringUtils stringUtils = new StringUtils();
     String userpass = null;
     try
     {
        userpass = readNextCommand("334 OK. Continue authentication");
        userpass.trim();
        userpass = stringUtils.decodeFromBase64(userpass);
     } catch (Exception ex) {
        userpass = null;
     }
     if (userpass != null) {
         // StringTokenizer skips empty tokens, so the number of parts decides their roles. For
         // example, "authz\0user\0pass" gives three tokens and so user and pass. The usual
         // "\0user\0pass" gives only two, so the third nextToken fails and the catch below shifts
         // the values: authPass becomes "pass" and authUser becomes "user".
         StringTokenizer authTokenizer = new StringTokenizer(userpass, "\0");
         String authorizeId = authTokenizer.nextToken(); // Authorization Identity
         try {
            authUser = authTokenizer.nextToken(); // Identity to authorize
         } catch (Exception exx) { }
         try {
            authPass = authTokenizer.nextToken(); // Password
         } catch (Exception exx) { 
            // With a single token, authUser is still null at this point, so authPass ends up null
            // and the 501 reply follows.
            authPass = authUser;
            authUser = authorizeId;
         }
     }
     // Every failure clears authUser, so checkAuth keeps refusing DATA and RCPT.
     if (authUser==null || authPass==null) {
      println("501 Could not decode parameters for AUTH PLAIN");
      authUser = null;
     } else {
      if (authenticate()) {
        println("235 Authentication Successful");
      } else {
        println("535 Authentication Failed");
        authUser = null;
      }
    }
   }

   /**
    * Reads the user name and then the password as two base64 answers. Each is prompted only when
    * the AUTH line has no further token; a read or decode failure yields null and the 501 reply.
    */
   private void doLoginAuth() {
    StringUtils stringUtils = new StringUtils();
    // username
    authUser = null;
    try {
	    authUser = readNextCommand("334 VXNlcm5hbWU6");
	    authUser.trim();
	    authUser = stringUtils.decodeFromBase64(authUser);
    } catch (Exception e) { authUser = null; }

    // Password
    authPass = null;
     try {
	    authPass = readNextCommand("334 UGFzc3dvcmQ6");
	    authPass.trim();
	    authPass = stringUtils.decodeFromBase64(authPass);
    } catch (Exception e) { authPass = null; }

    if (authUser==null || authPass==null) {
      println("501 Could not decode parameters for AUTH LOGIN");
      authUser = null;
    } else {
      if (authenticate()) {
        println("235 Authentication Successful");
      } else {
        println("535 Authentication Failed");
        authUser = null;
      }
    }
   }

   /**
    * The shared session does the check: the credentials count as good exactly when connect()
    * leaves it connected, and any exception counts as a failure.
    */
   private boolean authenticate() {
    boolean isConnected = false;
    try {
      smtpSession.connect(clientSocket, authUser, authPass);
      isConnected = smtpSession.isConnected();
    } catch (Exception e) {
      isConnected = false;
    }
    return isConnected;
   }

  private String convertMailAddress(String mailAddress) {
    if (mailAddress.indexOf("<")>=0 && mailAddress.indexOf(">")>=0) {
      mailAddress = mailAddress.substring(mailAddress.indexOf("<")+1, mailAddress.indexOf(">"));
    }
    return mailAddress;
  }

  private String readNextCommand(String msgToClient) {
    // Tokens left on the AUTH line come first, so "AUTH PLAIN <base64>" needs no round trip.
    // Otherwise msgToClient is sent as a prompt and the next line is the answer, which is null on
    // a read error or at end of stream.
    if (paramTokens.hasMoreElements()) {
      return (String)paramTokens.nextElement();
    } else {
      println(msgToClient);
      try {
        return inStream.readLine();
      } catch (Exception e) {
        return null;
      }
    }
  }

   private final void handleException(Throwable throwable) {
      writeErrorMsg(throwable.toString());
   }

   private final void println(String line) {
      // Replies end in CRLF and are flushed at once, because the client waits for each one before
      // sending more.
      this.outStream.print(new StringBuffer().append(line).append("\r\n").toString());
      this.outStream.flush();
   }
   
   private void callStorage(File tempFile) throws Exception  {
      String mailStorageClass = SmtpExternProperties.getInstance().getMailStorageClass();
      // The storage class is loaded and instantiated for every message, so it needs a public
      // no-argument constructor.
      Class storageClass = Class.forName(mailStorageClass);
      MailStorageInterface mailStorageInterface = (MailStorageInterface)storageClass.newInstance();

      System.err.println("Check the session, if it is connected");
      // If the session is not connected at this point, it is connected with this connection's
      // credentials before the store.
      if (!smtpSession.isConnected()) {
        smtpSession.connect(clientSocket, authUser, authPass);
      }
      
      mailStorageInterface.store(smtpSession, tempFile);
   }

   /**
    * Handles the SMTP dialogue with the client until QUIT or end of stream.
    */
   public final void run() {

      if (debug) {
         writeStatusMsg("new Connection opened : "
               + Thread.currentThread().toString() + " active Threads = "
               + Thread.activeCount());
      }

      
      try {

         this.println("220 SMTP Server RoiMailServer ready.");

         while (true) {
            String line;
            try {
               line = this.inStream.readLine();
               if (line == null) {
                  break;
               }
            } catch (Exception exception) {
               writeErrorMsg(new StringBuffer().append("Exception occured : ")
                     .append(this.clientSocket).append(": ").append(
                           exception.toString()).toString());
               break;
            }
            // Spaces and semicolons both separate tokens, so "MAIL FROM:<x@y>" yields "MAIL" and
            // then "FROM:<x@y>". An empty line has no token and is skipped by the continue below.
            this.paramTokens = new StringTokenizer(line, " ;");
            String command = "";

            try {
               command = this.paramTokens.nextToken().toUpperCase();
            } catch (Exception e) {
               continue;
            }

            if (command.compareTo("DATA") == 0) {
               if (checkAuth()) {
                  this.cmdDATA();
               }
               continue;
            }

            if (command.compareTo("RCPT") == 0) {
               if (checkAuth()) {
                  int i = line.lastIndexOf(60);
                  if (fromAddress == null) {
                     this.println("503 Need MAIL before RCPT");
                     continue;
                  }
                  if (i < 0) {
                     this.println("501 Syntax error in parameters or arguments");
                     continue;
                  }
                  this.addresses.addElement(convertMailAddress(line.substring(i)));
                  this.println("250 ok");
               }
               continue;
            }

            // MAIL and its variants need no authentication and keep the sender with its brackets,
            // e.g. "<x@y>"; RSET and HELO leave fromAddress unchanged.
            if (command.compareTo("MAIL") == 0
                  || command.compareTo("SEND") == 0
                  || command.compareTo("SAML") == 0
                  || command.compareTo("SOML") == 0) {
               int j = line.lastIndexOf(60);
               if (j < 0) {
                  this.println("501 Syntax error in parameters or arguments");
                  continue;
               }
               this.fromAddress = line.substring(j);
               this.println("250 ok");
               continue;
            }

            if (command.compareTo("HELO") == 0
                  || command.compareTo("EHLO") == 0) {
               this.addresses.removeAllElements();
               this.println("250-ngFS SMTP Server");
               this.println("250-8BITMIME");
               // AUTH is advertised in both the "AUTH=" form and the "AUTH " form. Only the last
               // line of this multi-line reply has a space after 250.
               this.println("250-AUTH=LOGIN PLAIN");
               this.println("250 AUTH LOGIN PLAIN");
               continue;
            }

            if (command.compareTo("RSET") == 0) {
               this.addresses.removeAllElements();
               this.println("250 ngFS SMTP Server");
               continue;
            }

            if (command.compareTo("NOOP") == 0) {
               println("250 OK");
               continue;
            }

            if (command.compareTo("AUTH") == 0) {
               String param = null;
               try {
                  // When no mechanism is given, param stays null, and cmdAUTH answers that with
                  // 501.
                  param = this.paramTokens.nextToken().toUpperCase();
               } catch (Exception e) {
               }
               this.cmdAUTH(param);
               continue;
            }

            if (command.compareTo("HELP") == 0
                  || command.compareTo("EXPN") == 0
                  || command.compareTo("VRFY") == 0) {
               this.println(new StringBuffer().append("502 ").append(
                     command).append(" is not supported")
                     .toString());
               continue;
            }

            if (command.compareTo("QUIT") == 0) {
               this.println("221 Service closing transmission channel");
               // QUIT disconnects the session that the other connections of the same listener also
               // use.
               this.smtpSession.disconnect();
               break;
            }

            this.println("-Err unknown command.");
            writeErrorMsg(new StringBuffer().append(
                  "Unknown command received: ").append(command)
                  .toString());
         }
         // Reached on QUIT, end of stream or a read error. Any other throwable goes to the catch
         // below, which also closes the socket.
         this.clientSocket.close();
      } catch (Throwable throwable) {
         handleException(throwable);
         try {
            this.clientSocket.close();
         } catch (Exception e) {
         }
      }

      if (debug) {
         writeStatusMsg(new StringBuffer().append("Connection closed : ")
               .append(Thread.currentThread().toString()).append(
                     " active Threads = ").append(Thread.activeCount())
               .toString());
      }
   }
   
   /**
    * Guard for DATA and RCPT. It sends the 530 reply itself, so callers only have to skip the
    * command.
    */
   private boolean checkAuth() {
    if (authUser==null) {
        println("530 Authentication Required");
        return false;
    }
    return true;
   }

   private final void writeStatusMsg(String message) {
      System.err.println(message);
   }

   private final void writeErrorMsg(String errorMessage) {
      System.err.println(errorMessage);
   }



}
