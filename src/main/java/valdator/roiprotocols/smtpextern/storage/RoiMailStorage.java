/*
 * Delivers a received mail to every local recipient. store checks the client's login, then
 * getRecipients parses the file and maps each address to a user through findUser, and deliver runs
 * once per user. deliver opens a system session to find or create the inbox through getInbox and
 * getFolder. It then opens a session of the recipient, in which the mail filters run and EmlParser
 * parses the file into the inbox. Each delivery opens and closes its own sessions, so nothing is
 * shared between calls.
 */
package valdator.roiprotocols.smtpextern.storage;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.common.mail.MailFilterHandler;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Delivers a mail received by the external SMTP server into the mailbox of each local recipient:
 * the folder INBOX in Mail below the recipient's home folder (of the primary user profile, else
 * /Home/user name), created if missing. The server hands over no envelope, so the recipients are
 * the To, Cc and Bcc addresses of the mail; an address is local if it is the address of a user's
 * email profile or, failing that, its local part is a user name. The recipient's mail filters run
 * (MailFilterHandler); the mail object belongs to the recipient.
 */
public class RoiMailStorage implements MailStorageInterface
{
   public static final String MAIL_FOLDER = "Mail";

   public static final String INBOX_FOLDER = "INBOX";

   public void store(SmtpExternSession smtpSession, File emlFile) throws Exception {
      SessionController sessionController = smtpSession.getSessionController();
      if (sessionController == null) {
         throw new Exception("Not logged in");
      }
      DirectoryUserObjectClientBean[] recipients = getRecipients(sessionController, emlFile);
      // With no local recipient the mail is rejected as a whole, before any delivery.
      if (recipients.length == 0) {
         throw new Exception("No local recipient");
      }
      // Recipients are served in order. An exception stops the loop, leaving earlier deliveries in
      // place and later ones undone.
      for (int i = 0; i < recipients.length; i++) {
         deliver(recipients[i], emlFile);
      }
   }

   /** The distinct local users the mail is addressed to. */
   DirectoryUserObjectClientBean[] getRecipients(SessionController sessionController, File emlFile) throws Exception {
      MimeMessage message;
      // The MimeMessage constructor reads the message from the stream, so the stream can be closed
      // right after; the finally block also closes it when parsing fails.
      InputStream is = new FileInputStream(emlFile);
      try {
         message = new MimeMessage(Session.getInstance(new Properties()), is);
      } finally {
         is.close();
      }
      Vector users = new Vector();
      Vector ids = new Vector();
      Message.RecipientType[] types = {Message.RecipientType.TO, Message.RecipientType.CC, Message.RecipientType.BCC};
      for (int i = 0; i < types.length; i++) {
         Address[] addresses = message.getRecipients(types[i]);
         // getRecipients returns null when a header is absent, hence the null check.
         for (int j = 0; addresses != null && j < addresses.length; j++) {
            if (addresses[j] instanceof InternetAddress) {
               DirectoryUserObjectClientBean user = findUser(sessionController, ((InternetAddress) addresses[j]).getAddress());
               // Users are deduplicated by id, so a user named in both To and Cc, or by two
               // addresses, gets the mail once. Order follows first appearance: To before Cc
               // before Bcc.
               if (user != null && !ids.contains(user.getId())) {
                  ids.addElement(user.getId());
                  users.addElement(user);
               }
            }
         }
      }
      return (DirectoryUserObjectClientBean[]) users.toArray(new DirectoryUserObjectClientBean[users.size()]);
   }

   /** The user of the address, null if it is no local address. */
   DirectoryUserObjectClientBean findUser(SessionController sessionController, String address) throws Exception {
      if (address == null || address.length() == 0) {
         return null;
      }
      SuperObjectClientBean[] profiles = sessionController.getSuperObjectByAttribute(sessionController, EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE,
         address, true, sessionController.getClassObject(EmailUserProfileObjectClientBean.CLASS_NAME));
      // The first email profile that has a directory user decides; profiles without one are passed
      // over.
      for (int i = 0; profiles != null && i < profiles.length; i++) {
         DirectoryUserObjectClientBean user = ((EmailUserProfileObjectClientBean) profiles[i]).getDirectoryUserObject(sessionController);
         if (user != null) {
            return user;
         }
      }
      int at = address.indexOf('@');
      return sessionController.getUserByName(at >= 0 ? address.substring(0, at) : address);
   }

   /** Parses the mail into the recipient's inbox in a session of the recipient. */
   void deliver(DirectoryUserObjectClientBean user, File emlFile) throws Exception {
      // The inbox is found or created in the system session, before the recipient logs in. Folders
      // made there get the recipient as owner in getFolder.
      SessionController systemSession = connect(null, null);
      SessionController userSession = null;
      try {
         FolderObjectClientBean inbox = getInbox(systemSession, user);
         userSession = connect(user.getName(), systemSession.getEncodedSystemPassword(user.getName()));
         DirectoryUserObjectClientBean recipient = userSession.getLoginUser();
         EmlParser emlParser = new EmlParser(userSession);
         // The inbox is fetched again by id in the recipient session, so the parser gets a folder
         // bean of that session instead of the system session's.
         emlParser.setDestinationFolder((FolderObjectClientBean) userSession.getGlobalObjectById(inbox.getId()));
         try {
            MailFilterObjectClientBean[] mailFilters = new MailFilterUtils().getMailFilters(userSession, recipient);
            // The mail is parsed into the inbox with inbox status only when the filter handler
            // returns true; on false the inbox parse is skipped.
            if (new MailFilterHandler().performFilterAction(userSession, emlParser, emlFile, recipient, mailFilters)) {
               emlParser.setInputFile(emlFile);
               emlParser.setMailStatus(MailObjectClientBean.MAILSTATUS_INBOX);
               emlParser.doParse();
            }
         } finally {
            // cleanUp runs whether filtering or parsing succeeded or threw.
            emlParser.cleanUp();
         }
      } finally {
         // userSession is still null if the recipient login failed, so only sessions actually
         // opened are closed. The system session is always closed.
         if (userSession != null) {
            userSession.disconnect();
         }
         systemSession.disconnect();
      }
   }

   /**
    * The INBOX folder of the user; missing folders on the way are created, owned by the user with
    * the ACL "Private".
    */
   FolderObjectClientBean getInbox(SessionController systemSession, DirectoryUserObjectClientBean user) throws Exception {
      FolderObjectClientBean home = null;
      try {
         // Any failure while reading the profile's home folder is ignored and treated like a
         // missing home folder.
         PrimaryUserProfileObjectClientBean profile = user.getPrimaryUserProfile();
         if (profile != null) {
            home = profile.getHomeFolder();
         }
      } catch (Exception e) {
      }
      if (home == null) {
         // The fallback home is /Home/<user name>, created when missing.
         home = getFolder(systemSession, (FolderObjectClientBean) systemSession.findGlobalObjectByPath("/Home"), user.getName(), user);
      }
      return getFolder(systemSession, getFolder(systemSession, home, MAIL_FOLDER, user), INBOX_FOLDER, user);
   }

   private FolderObjectClientBean getFolder(SessionController systemSession, FolderObjectClientBean parent, String name, DirectoryUserObjectClientBean owner) throws Exception {
      GlobalObjectClientBean folder = systemSession.findGlobalObjectByPath(parent, name);
      // A missing object at that path, or one that is not a folder, leads to creating a new
      // folder.
      if (folder instanceof FolderObjectClientBean) {
         return (FolderObjectClientBean) folder;
      }
      AccessControlListObjectClientBean privateAcl = systemSession.getAclByName("Private");
      FolderObjectSessionFacade facade = new FolderObjectSessionFacade(systemSession);
      // Creation runs in a transaction, with the name, owner and "Private" ACL set as attributes
      // before create.
      facade.setWithTransaction(true);
      facade.setDestinationFolder(parent);
      facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
      facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, owner);
      facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, privateAcl);
      return (FolderObjectClientBean) facade.create();
   }

   /** A session of the user, or of the system user for a null name. */
   private SessionController connect(String userName, String password) throws Exception {
      CredentialObject credential = new CredentialObject();
      // A null name selects the system user from RoiProperties, and the given password is then
      // ignored.
      if (userName == null) {
         RoiProperties roiProperties = new RoiProperties();
         userName = roiProperties.getRoiSystemUser();
         password = roiProperties.getRoiSystemPassword();
      }
      credential.setUserName(userName);
      credential.setPassWord(password);
      credential.setModulInfo("SmtpExternServer");
      return SessionController.connect(credential, false);
   }
}
