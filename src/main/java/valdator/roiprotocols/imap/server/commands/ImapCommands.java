/*
 * Handles one IMAP client command for one connection per call of handleCommands, which reads the
 * command, checks the connection timeout, routes it by name to a handler, and sends back the
 * tagged status line built from that handler's response bean. LOGIN, AUTHENTICATE, LIST, XLIST,
 * LSUB, FETCH and SEARCH go to separate command objects. The remaining handlers are here. All
 * handlers share the connection bean: its numeric state (below 2 is refused as not authenticated,
 * 3 marks a selected mailbox), the selected mailbox, the session with its settings and session
 * controller, and the idle thread. Handlers that change stored data run inside a
 * RoiTransactionHandler that is begun, ended and then set to null, so the abort in each finally
 * block runs only when end was not reached. Handlers report failures by throwing ImapBadException
 * or ImapNoException, and handleCommands turns these into replies.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.imap.server.ImapIdleThread;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxStatusBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;
import valdator.roiprotocols.imap.server.common.ImapMailboxHelper;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;
import valdator.roiprotocols.imap.server.common.ImapUtils;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import java.io.File;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Bound to the single connection bean given to the constructor; every handler reads and changes
 * that bean's state, so one instance serves exactly that connection.
 */
public class ImapCommands {

  /**
   * Taken from the connection bean in the constructor. It reads each command and writes every
   * untagged line and tagged reply, and it is also the object switched to TLS by STARTTLS.
   */
  private ImapCommunicationHelper commHelper = null;

  /**
   * Shared per-connection state: the IMAP state number, selected mailbox, session, idle thread and
   * timeout bookkeeping.
   */
  private ImapConnectionBean connectionBean = null;

  private static Logger logger = Logger.getLogger(ImapCommands.class);

  public ImapCommands(ImapConnectionBean connectionBean) {
    this.connectionBean = connectionBean;
    commHelper = connectionBean.getCommunicationHelper();
  }

  /**
   * Processes exactly one command and returns true when the connection is to be closed: after
   * LOGOUT, after a timeout, or on a SocketException. When readCommand returns null, nothing is
   * sent and false is returned. Handlers either return a response bean, which is sent with the
   * elapsed time, or throw; thrown ImapExceptions produce their own reply, and any other exception
   * produces a tagged BAD.
   */
  public boolean handleCommands() throws Exception {
    boolean disconnect = false;
    ImapCommandRequestBean command = null;
    try {
      command = commHelper.readCommand();
      if (command != null) {
        long t1 = System.currentTimeMillis();
        ImapCommandResponseBean commandResponse = null;

        // The timeout is checked before dispatch, so a command that arrives after expiry is never
        // executed; the client instead gets an untagged BYE and the connection is marked for
        // closing.
        if (!connectionBean.checkConnectionTimeout(true)) {
          commandResponse = handleLogoutCommand(command, true);
          disconnect = true;

        } else if (command.getCommand() == null) {
          commandResponse = new ImapCommandResponseBean();
          commandResponse.setStatus("BAD");
          commandResponse.setMessage("no command");

        } else if (command.getCommand().equalsIgnoreCase("CAPABILITY")) {
          commandResponse = this.handleCapabilityCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("STARTTLS")) {
          commandResponse = this.handleStartTLSCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("AUTHENTICATE")) {
          // Commands handled by separate classes get a fresh command object on every call; any
          // state they keep between commands must live in the shared connection bean.
          ImapLoginCommand loginCmd = new ImapLoginCommand(connectionBean);
          commandResponse = loginCmd.handleAuthenticateCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("LOGIN")) {
          ImapLoginCommand loginCmd = new ImapLoginCommand(connectionBean);
          commandResponse = loginCmd.handleLoginCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("LOGOUT")) {
          commandResponse = handleLogoutCommand(command, false);
          disconnect = true;

        } else if (command.getCommand().equalsIgnoreCase("LIST")) {
          // LIST, XLIST and LSUB share one handler. The first flag is true only for LSUB, and the
          // second is true only for XLIST.
          ImapListCommand listCmd = new ImapListCommand(connectionBean);
          commandResponse = listCmd.handleListCommand(command, false, false);

        } else if (command.getCommand().equalsIgnoreCase("XLIST")) {
          ImapListCommand listCmd = new ImapListCommand(connectionBean);
          commandResponse = listCmd.handleListCommand(command, false, true);

        } else if (command.getCommand().equalsIgnoreCase("LSUB")) {
          ImapListCommand listCmd = new ImapListCommand(connectionBean);
          commandResponse = listCmd.handleListCommand(command, true, false);

        } else if (command.getCommand().equalsIgnoreCase("UNSUBSCRIBE")) {
          commandResponse = this.handleUnsubscribe(command);

        } else if (command.getCommand().equalsIgnoreCase("SUBSCRIBE")) {
          commandResponse = this.handleSubscribe(command);

        } else if (command.getCommand().equalsIgnoreCase("DELETE")) {
          commandResponse = this.handleDeleteCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("RENAME")) {
          commandResponse = this.handleRenameCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("CREATE")) {
          commandResponse = this.handleCreateCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("SELECT")) {
          commandResponse = this.handleSelectCommand(command, false);

        } else if (command.getCommand().equalsIgnoreCase("EXAMINE")) {
          commandResponse = this.handleSelectCommand(command, true);

        } else if (command.getCommand().equalsIgnoreCase("CLOSE")) {
          commandResponse = this.handleCloseCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("UNSELECT")) {
          commandResponse = this.handleUnselectCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("FETCH")) {
          ImapFetchCommand fetchCmd = new ImapFetchCommand(connectionBean);
          commandResponse = fetchCmd.handleFetchCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("COPY")) {
          commandResponse = this.handleCopyCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("SEARCH")) {
          ImapSearchCommand searchCmd = new ImapSearchCommand(connectionBean);
          commandResponse = searchCmd.handleSearchCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("NOOP")) {
          commandResponse = this.handleNoopCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("CHECK")) {
          commandResponse = this.handleCheckCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("STORE")) {
          commandResponse = this.handleStoreCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("IDLE")) {
          // IDLE and DONE arrive as separate command lines. IDLE starts a background thread and
          // sends no tagged reply yet; DONE stops the thread and sends the reply under IDLE's tag.
          commandResponse = this.handleIdleCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("DONE")) {
          commandResponse = this.handleDoneCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("APPEND")) {
          commandResponse = this.handleAppendCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("EXPUNGE")) {
          commandResponse = this.handleExpungeCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("STATUS")) {
          commandResponse = this.handleStatusCommand(command);

        } else if (command.getCommand().equalsIgnoreCase("NAMESPACE")) {
          commandResponse = this.handleNamespaceCommand(command);

        } else {
          logger.error("IMAP #" + connectionBean.getConnectionId() + " Command not supported: " + command.getCommand());
          commandResponse = new ImapCommandResponseBean();
          commandResponse.setStatus("BAD");
          commandResponse.setMessage("Invalide command");

        }
        // Elapsed milliseconds for the handler, passed along with the reply.
        long time = System.currentTimeMillis() - t1;
        // send the response to the client
        if (!commandResponse.getNoResponse()) {
          // Skipped for STARTTLS, which has already sent its tagged OK, and for IDLE, whose reply
          // is sent when DONE arrives.
          commHelper.sendStatusResponse(command, commandResponse, time);
        }
      }
    } catch (SocketException sEx) {
      // A socket failure means the client can no longer be reached, so nothing is sent and the
      // connection is flagged for closing.
      logger.error("IMAP #" + connectionBean.getConnectionId(), sEx);
      disconnect = true;
    } catch (ImapException imapEx) {
      // The exception builds the whole tagged reply itself from the command, keeping the BAD or NO
      // status and any response code set by the handler.
      logger.error("IMAP #" + connectionBean.getConnectionId(), imapEx);
      commHelper.send(imapEx.getImapResponse(command));

    } catch (Exception ex) {
      // Any other failure becomes a tagged BAD of the form "<tag> BAD <command> error".
      logger.error("IMAP #" + connectionBean.getConnectionId(), ex);
      commHelper.send(command.getSequence() + " BAD " + command.getCommand() + " error\r\n");
    }
    return disconnect;
  }

  /**
   * Releases the selected mailbox and removes this connection from the session before the BYE line
   * is sent. On a timeout, the tag is replaced by "*", so the status line that handleCommands
   * sends reads as an untagged BYE with the timeout message. On a normal LOGOUT, the untagged BYE
   * is written here and the returned default bean becomes the tagged completion.
   */
  private ImapCommandResponseBean handleLogoutCommand(ImapCommandRequestBean imapCommand, boolean isTimeOut) throws Exception {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // The mailbox is unselected while the connection is still registered with the session, since
    // unselectMailbox is given this connection bean.
    if (connectionBean.getSelectedMailboxBean() != null) {
      connectionBean.getImapSession().unselectMailbox(connectionBean);
    }
    // The session is checked for null here; before a login there may be no session to leave.
    if (connectionBean.getImapSession() != null) {
      connectionBean.getImapSession().removeConnection(connectionBean);
    }
    if (isTimeOut) {
      imapCommand.setSequence("*");
      resp.setStatus("BYE");
      resp.setMessage("Connection timed out...");
    } else {
      commHelper.send("* BYE LOGOUT received\r\n");
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleCapabilityCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Sends a fixed capability line. It is not derived from the dispatch chain above, so adding or
    // removing support for a command or extension means editing both places.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    commHelper.send("* CAPABILITY IMAP4rev1 STARTTLS LITERAL+ IDLE MULTIAPPEND CHILDREN UIDPLUS NAMESPACE UNSELECT XLIST WITHIN AUTH=CRAM-MD5 AUTH=NTLM AUTH=PLAIN AUTH=LOGIN\r\n");

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleStartTLSCommand(ImapCommandRequestBean imapCommand) throws Exception {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // The tagged OK must reach the client in clear text before the switch, because the client
    // starts its TLS handshake only after reading it.
    commHelper.send(imapCommand.getSequence() + " OK Begin TLS negotiation now\r\n");
    commHelper.startTLS();
    // The OK has already been written, so handleCommands must not send a second status line.
    resp.setNoResponse(true);

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleUnsubscribe(ImapCommandRequestBean imapCommand) throws Exception {
    // Removes a mailbox from the subscription list kept in the session's IMAP settings, identified
    // by the id the mailbox helper resolves from the path.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    // Exactly one argument, the mailbox path, is accepted.
    if (imapCommand.getParameters().size() != 1) {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    Long id = mailboxHelper.getMailboxId(mailboxPath, connectionBean.getImapSession().getImapSettings());

    // An unknown mailbox is silently accepted and answered OK, while SUBSCRIBE to an unknown
    // mailbox fails with NO.
    if (id != null) {
      connectionBean.getImapSession().getImapSettings().unsubscribe(id);
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleSubscribe(ImapCommandRequestBean imapCommand) throws Exception {
    // Adds the resolved mailbox id to the subscription list in the session's IMAP settings.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    if (imapCommand.getParameters().size() != 1) {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    Long id = mailboxHelper.getMailboxId(mailboxPath, connectionBean.getImapSession().getImapSettings());

    // Only existing mailboxes can be subscribed; an unknown path fails with NO before the settings
    // are touched.
    if (id == null) {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    }
    connectionBean.getImapSession().getImapSettings().subscribe(id);

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleCreateCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Creates every missing folder along a slash-separated path in one transaction, starting from
    // the namespace that owns the path. For example, if the path after the namespace prefix is
    // "a/b" and "a" exists while "b" does not, "a" is entered and only "b" is created. If both
    // exist, ALREADYEXISTS is raised at "b".
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    if (imapCommand.getParameters().size() != 1) {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);
    // This handler decodes the modified UTF-7 mailbox name itself before looking up the namespace,
    // so folder names are created in decoded form.
    mailboxPath = ImapUtils.utf7Decode(mailboxPath);

    // The namespace is chosen from the full decoded path. A path outside every namespace fails
    // with NO before any transaction is started.
    ImapNamespaceBean namespace = connectionBean.getImapSession().getImapSettings().getNamespaceByPath(mailboxPath);
    if (namespace == null) {
      throw new ImapNoException("Mailbox outside every namespace: " + mailboxPath);
    }
    // The namespace name is stripped as a prefix. Any leading slash that remains produces an empty
    // first piece after the split, and that piece is skipped below.
    mailboxPath = mailboxPath.substring(namespace.getName().length());

    // String.split drops trailing empty strings, so "a/" yields only "a", and an existing "a" then
    // counts as the last piece and gives ALREADYEXISTS.
    String[] mailboxPathPieces = mailboxPath.split("/");

    // Cursor folder for the walk; it advances one level per non-empty path piece, either into an
    // existing folder or into a newly created one.
    FolderObjectClientBean actFolder = namespace.getStartObject();

    // All folders created for this path share one transaction, so a failure at a later piece leads
    // to an abort that also covers the parents created earlier in this call.
    RoiTransactionHandler rth = new RoiTransactionHandler();
    try {
      rth.begin();
      SessionController sessionController = connectionBean.getImapSession().getSessionController();
      int ppLen = mailboxPathPieces.length;

      for (int i = 0; i < ppLen; i++) {
        // Empty pieces from doubled or leading slashes are ignored instead of creating unnamed
        // folders.
        if (mailboxPathPieces[i].length() > 0) {
          GlobalObjectClientBean tmpFolder = actFolder.getItem(mailboxPathPieces[i]);
          if (actFolder.getItem(mailboxPathPieces[i]) == null) {
            // check if the new directory name (mailboxPathPieces[i]) contains no invalid char
            try {
              RoiFileSystem rfs = new RoiFileSystem(sessionController);
              rfs.checkNameChars(mailboxPathPieces[i]);
            } catch (Exception e) {
              throw new ImapNoException("Invalide character in mailbox name");
            }

            FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);
            // The facade is configured so that the new folder takes its class name from the parent
            // folder and its ACL from the parent's ACL. The created folder then becomes the
            // cursor, so the next piece is created inside it.
            folderSessionFacade.setWithTransaction(true);
            folderSessionFacade.setClassnameFromDestinationFolder(true);
            folderSessionFacade.setDestinationFolder(actFolder);
            folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, mailboxPathPieces[i]);
            folderSessionFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, actFolder.getAcl());
            actFolder = (FolderObjectClientBean) folderSessionFacade.create();
          } else {
            // A non-folder item with the same name blocks the path at any level, whereas an
            // existing folder blocks it only when it is the final piece.
            if (tmpFolder instanceof FolderObjectClientBean) {
              // situation '1': the found folder is the last one in the hierarchy (mailboxPathPieces.length)
              if (i == ppLen - 1) {
                throw new ImapNoException("Mailbox already exists", "ALREADYEXISTS");
              }
              // situation '2': the found folder is NOT the last one in the hierarchy and we can go on traveling through its childs
              actFolder = (FolderObjectClientBean) tmpFolder;
            } else {
              throw new ImapNoException("Another object with the name '" + mailboxPathPieces[i] + "' already exists");
            }
          }
        }
      }

      // Setting rth to null after end marks the transaction as committed, so the finally block
      // does not abort it.
      rth.end();
      rth = null;

    } catch (ImapException e) {
      // ImapExceptions are rethrown unchanged so their BAD or NO status and response code survive.
      // Any other exception is wrapped as a NO.
      throw e;

    } catch (Exception e) {
      throw new ImapNoException(e);

    } finally {
      // Errors raised by abort are swallowed so they cannot replace the exception that caused the
      // abort.
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
      }
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleDeleteCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Deletes the mailbox folder found for the path through a definition carrying the
    // "SetExpirationDateInsteadOfDelete" system option, the same option expunge uses for messages.
    // An unknown path fails with NO and the NONEXISTENT code.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    if (imapCommand.getParameters().size() != 1) {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    FolderObjectClientBean mailboxObject = mailboxHelper.getMailboxObject(mailboxPath, connectionBean.getImapSession().getImapSettings());

    if (mailboxObject == null) {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath, "NONEXISTENT");
    } else {
      try {
        // The subscription is removed first, before the transaction begins, so it is not part of
        // what the abort in the finally block covers.
        connectionBean.getImapSession().getImapSettings().unsubscribe(mailboxObject.getId());
        SuperObjectClientBeanDefinition def;

        RoiTransactionHandler rth = null;
        try {
          if (mailboxObject != null) {
            rth = new RoiTransactionHandler();
            rth.begin();

            SessionController sessionController = connectionBean.getImapSession().getSessionController();

            // The definition is fetched through the session controller, and the system option is
            // set on it before delete is called with it.
            def = mailboxObject.getDefinition(sessionController);
            def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
            mailboxObject.delete(def);

            rth.end();
            rth = null;
          }
        } finally {
          try {
            if (rth != null) {
              rth.abort();
              rth = null;
            }
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
        // Every failure in unsubscribing or deleting, including transaction errors, reaches the
        // client as a NO wrapping the original exception.
        throw new ImapNoException(e);
      }
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleRenameCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Renames or moves a mailbox by splitting both paths at their last slash into a parent path
    // and a leaf name. For example, "a/b/c" gives parent "a/b" and name "c", while "c" gives
    // parent "" and name "c". The empty string is passed to the mailbox helper as the parent path
    // for top-level names.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    // Exactly two arguments are accepted: the existing path and the new path.
    if (imapCommand.getParameters().size() != 2) {
      throw new ImapBadException("Arguments invalid");
    }

    String pathOrg = (String) imapCommand.getParameters().get(0);
    String pathNew = (String) imapCommand.getParameters().get(1);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    FolderObjectClientBean mailboxObjectOrg = mailboxHelper.getMailboxObject(pathOrg, connectionBean.getImapSession().getImapSettings());

    // The source must resolve to a mailbox folder; otherwise the reply is NO with the NONEXISTENT
    // code.
    if (mailboxObjectOrg == null) {
      throw new ImapNoException("Mailbox doesn't exist: " + pathOrg, "NONEXISTENT");
    } else {

      String orgParentPath = null;
      String orgName = null;
      int lastSlashPosOrg = pathOrg.lastIndexOf("/");
      if (lastSlashPosOrg < 0) {
        orgName = pathOrg;
        orgParentPath = "";
      } else {
        orgName = pathOrg.substring(lastSlashPosOrg + 1);
        orgParentPath = pathOrg.substring(0, lastSlashPosOrg);
      }

      String newParentPath = null;
      String newName = null;
      int lastSlashPosNew = pathNew.lastIndexOf("/");
      if (lastSlashPosNew < 0) {
        newName = pathNew;
        newParentPath = "";
      } else {
        newName = pathNew.substring(lastSlashPosNew + 1);
        newParentPath = pathNew.substring(0, lastSlashPosNew);
      }

      FolderObjectClientBean orgParent = mailboxHelper.getMailboxObject(orgParentPath, connectionBean.getImapSession().getImapSettings());
      FolderObjectClientBean newParent = mailboxHelper.getMailboxObject(newParentPath, connectionBean.getImapSession().getImapSettings());

      // The target name is looked up inside the target parent, and any item found there stops the
      // rename. When parent and name are both unchanged, that lookup finds the mailbox itself, so
      // the ALREADYEXISTS branch is taken.
      GlobalObjectClientBean tempObject = newParent.getItem(newName);

      if (tempObject != null) {
        if (tempObject instanceof FolderObjectClientBean) {
          throw new ImapNoException("Mailbox already exists", "ALREADYEXISTS");
        } else {
          throw new ImapNoException("Another object with the name '" + newName + "' already exists");
        }
      }

      RoiTransactionHandler rth = null;
      try {
        rth = new RoiTransactionHandler();
        rth.begin();

        // When the parents differ, the object is moved, then renamed if the name differs. When the
        // parent and name both stay the same, nothing changes and OK is returned.
        if (!newParent.getId().equals(orgParent.getId())) {
          // target mailbox is moved into another parent folder

          SessionController sessionController = connectionBean.getImapSession().getSessionController();
          // The object to move is found again through the session controller, by joining the
          // original parent's folder path with the original leaf name. RoiFileSystem.move then
          // relocates it from the old parent to the new parent.
          GlobalObjectClientBean mailObject = sessionController.findGlobalObjectByPath(orgParent.getAnyFolderPath() + "/" + orgName);

          RoiFileSystem rfs = new RoiFileSystem(sessionController);
          rfs.move(orgParent, newParent, mailObject);

        }
        // Renaming happens after any move and inside the same transaction, so a move into another
        // parent combined with a new name is committed or aborted as one step.
        if (!newName.equals(orgName)) {
          // target mailbox is renamed
          mailboxObjectOrg.setName(newName);
        }

        rth.end();
        rth = null;
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleSelectCommand(ImapCommandRequestBean imapCommand, boolean selectReadOnly) throws Exception {
    // Serves both SELECT and EXAMINE; selectReadOnly is true only for EXAMINE. Any previously
    // selected mailbox is released first. The session then selects the mailbox by id, the untagged
    // FLAGS, EXISTS, RECENT, UNSEEN, UIDNEXT, PERMANENTFLAGS and UIDVALIDITY lines are sent, and
    // the connection state is set to 3.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      // not authenticated
      throw new ImapBadException("State");
    }

    // An untagged [CLOSED] line is sent only when a mailbox was selected before. The unselect
    // below runs either way.
    if (connectionBean.getSelectedMailboxBean() != null) {
      commHelper.send("* OK [CLOSED] Previous mailbox closed\r\n");
    }
    connectionBean.getImapSession().unselectMailbox(connectionBean);

    // Unlike the other handlers, the path is read through the communication helper's parameter
    // accessor instead of a direct cast.
    String mailboxPath = connectionBean.getCommunicationHelper().getStringFromParameter(imapCommand, 0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    Long mailboxId = mailboxHelper.getMailboxId(mailboxPath, connectionBean.getImapSession().getImapSettings());

    if (mailboxId == null) {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    } else {
      ImapSelectedMailboxBean selectedMailboxBean = connectionBean.getImapSession().selectMailbox(mailboxId, connectionBean, selectReadOnly);
      ImapMailboxBean mailboxBean = selectedMailboxBean.getMailboxBean();
      ImapMailboxStatusBean mailboxStatusBean = selectedMailboxBean.getMailboxStatus();

      commHelper.send("* FLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft)\r\n");

      commHelper.send("* " + mailboxStatusBean.getMailCount() + " EXISTS\r\n");
      commHelper.send("* " + mailboxStatusBean.getRecentCount() + " RECENT\r\n");
      // The UNSEEN line is omitted when the status reports no first unseen message (a value of 0
      // or less).
      if (mailboxStatusBean.getFirstUnseenID() > 0) {
        commHelper.send("* OK [UNSEEN " + mailboxStatusBean.getFirstUnseenID() + "] First unseen\r\n");
      }
      commHelper.send("* OK [UIDNEXT " + mailboxStatusBean.getNextUID() + "] Predicted next UID\r\n");

      commHelper.send("* OK [PERMANENTFLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft)] Limited to these flags\r\n");
      // The mailbox id doubles as UIDVALIDITY; STATUS and the COPYUID and APPENDUID codes below
      // use the same id.
      commHelper.send("* OK [UIDVALIDITY " + mailboxStatusBean.getMailboxId() + "] UIDs valid\r\n");

      // READ-WRITE is reported only when the mailbox itself is writable and the command was
      // SELECT. A read-only mailbox therefore yields READ-ONLY even for SELECT.
      if (!mailboxBean.getIsReadOnly() && !selectReadOnly) {
        resp.setCode("READ-WRITE");
      } else {
        resp.setCode("READ-ONLY");
      }

      connectionBean.setImapState(3);

    }
    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleCloseCommand(ImapCommandRequestBean imapCommand) throws Exception {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // CLOSE requires both state 3 and a selected mailbox bean.
    if (connectionBean.getImapState() < 3 || connectionBean.getSelectedMailboxBean() == null) {
      throw new ImapBadException("No mailbox selected");
    }
    // Messages flagged as deleted are removed only for mailboxes selected read-write. A mailbox
    // opened with EXAMINE or selected read-only is closed without removing anything, and no
    // untagged status is sent by this handler.
    if (!connectionBean.getSelectedMailboxBean().isSelectedReadOnly()) {
      // delete and remove mail marked as deleted
      this.expunge("1:*", false);

    }
    connectionBean.getImapSession().unselectMailbox(connectionBean);
    // Returns the connection to the authenticated state, so commands that need a selected mailbox
    // are refused until the next SELECT.
    connectionBean.setImapState(2);

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleUnselectCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Same as CLOSE but never removes deleted messages, whatever the selection mode.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 3 || connectionBean.getSelectedMailboxBean() == null) {
      throw new ImapBadException("No mailbox selected");
    }

    connectionBean.getImapSession().unselectMailbox(connectionBean);
    connectionBean.setImapState(2);

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleCopyCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Copies the requested messages of the selected mailbox into the destination mailbox in one
    // transaction and answers with a COPYUID code. For example, copying source UIDs 4 and 7 into
    // mailbox 12, where the copies receive UIDs 30 and 31, yields "COPYUID 12 4,7 30,31". The
    // response bean is told whether the command was UID COPY.
    ImapCommandResponseBean resp = new ImapCommandResponseBean(imapCommand.getIsUidCommand());

    if (connectionBean.getImapState() < 3) {
      throw new ImapBadException("State");
    }

    // The first parameter is the message set and the second is the destination path, both read
    // positionally.
    String idList = (String) imapCommand.getParameters().get(0);
    String destMailboxPath = (String) imapCommand.getParameters().get(1);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    FolderObjectClientBean destMailboxObject = mailboxHelper.getMailboxObject(destMailboxPath, connectionBean.getImapSession().getImapSettings());

    RoiTransactionHandler rth = new RoiTransactionHandler();
    try {
      rth.begin();
      // The message set is interpreted as UIDs for UID COPY and as sequence numbers otherwise.
      ArrayList items = connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, imapCommand.getIsUidCommand(), false);
      if (items != null) {
        SessionController sessionController = connectionBean.getImapSession().getSessionController();

        // set ACL of destination mailbox to all newly added mails
        boolean changeAcl = false;
        // Copies keep their own ACL when the destination uses the ACL named "Private". Otherwise
        // every copy is given the destination mailbox's ACL.
        if (destMailboxObject.getAcl().getId().longValue() != sessionController.getAclByName("Private").getId().longValue()) {
          changeAcl = true;
        }

        StringBuffer respCodeFromUIDs = new StringBuffer();
        StringBuffer respCodeToUIDs = new StringBuffer();
        String seperatorFrom = "";
        String seperatorTo = "";

        int msgLen = items.size();
        for (int i = 0; i < msgLen; i++) {
          ImapMessageBean messageBean = (ImapMessageBean) items.get(i);
          MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);
          // Counts destination items whose ID attribute equals the source message's object id. Any
          // match fails the whole command with NO, and the transaction is aborted, so copies
          // already made in this call are part of the aborted transaction.
          int mailAlreadyExists = destMailboxObject.getItemsCount(new String[] { GlobalObjectClientBean.CLASS_NAME },
              new String[] { GlobalObjectClientBean.ID_ATTRIBUTE }, new Object[] {messageBean.getObjectId() }, new int[] { 0 },
              new boolean[] { false }, new int[] { 1 });
          if (mailAlreadyExists > 0) {
            throw new ImapNoException("Message '" + mailObject.getSubject() + "' with the ID '" + messageBean.getObjectId().longValue() + "' already exists in the destination mailbox");
          } else {
            // put respUID of source mailbox
            respCodeFromUIDs.append(seperatorFrom);
            // The source UID is recorded before the copy, in the same order as the destination
            // UIDs, so the two lists in COPYUID pair up by position.
            respCodeFromUIDs.append(messageBean.getUniqueId().longValue());
            seperatorFrom = ",";

            // the destination gets a copy of the mail, so its UID and flags are its own
            SuperObjectClientBeanDefinition copyDef = mailObject.getDefinition(sessionController);
            // Copying with the "addToFolder" option places the new mail object directly in the
            // destination mailbox.
            copyDef.setSystemOption("addToFolder", destMailboxObject);
            mailObject = (MailObjectClientBean) mailObject.copy(copyDef);
            // \Seen is the user's access counter, not a mail attribute, so the copy takes it here
            if (messageBean.getIsSeen()) {
              // The access counter is set for the logged-in user on the new mail object, so a copy
              // of a seen message is also seen.
              new AccessCounterUtils(sessionController).setAccessCounter(mailObject, sessionController.getLoginUserId());
            }

            if (changeAcl) {
              mailObject.setAcl(destMailboxObject.getAcl());
            }

            // put respUID of destination mailbox
            ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);
            // The destination UID is read back after the copy, because it exists only once the mail
            // is in the destination mailbox.
            ImapMessageBean newMessageBean = messageHelper.getMessage(destMailboxObject.getId(), mailObject.getId());

            respCodeToUIDs.append(seperatorTo);
            respCodeToUIDs.append(newMessageBean.getUniqueId().longValue());
            seperatorTo = ",";
          }
        }

        // add copyuid data for RESP-CODE
        if (msgLen > 0) {
          StringBuffer respCode = new StringBuffer();
          respCode.append("COPYUID");
          respCode.append(" ");
          respCode.append(destMailboxObject.getId().longValue());
          respCode.append(" ");
          respCode.append(respCodeFromUIDs);
          respCode.append(" ");
          respCode.append(respCodeToUIDs);
          resp.setCode(respCode.toString());
        }
      }
      rth.end();
      rth = null;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
      }
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleStoreCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Changes flags on the messages in the set and reports them through the session. The
    // parameters are consumed from the front in order: message set, data item name, flag list. The
    // request's parameter list is therefore shorter afterwards.
    boolean isUID = imapCommand.getIsUidCommand();
    ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

    if (connectionBean.getImapState() < 3) {
      throw new ImapBadException("State");
    }

    // A read-only selection changes nothing but still answers OK with a note, and the status lines
    // below are sent either way.
    if (connectionBean.getSelectedMailboxBean().isSelectedReadOnly()) {
      resp.setMessage("ignored because of read-only mailbox!");
    } else {
      String idList = (String) imapCommand.getParameters().get(0);
      imapCommand.getParameters().remove(0);

      String mode = (String) imapCommand.getParameters().get(0);
      mode = mode.toUpperCase();
      imapCommand.getParameters().remove(0);

      boolean silent = false;
      boolean addFlags = false;
      boolean removeFlags = false;

      // Plain FLAGS sets neither addFlags nor removeFlags, which setFlags takes as replacing the
      // flags. The .SILENT forms only set silent, which is passed to the session update. Any other
      // item name fails with BAD.
      if (mode.equals("FLAGS")) {
      } else if (mode.equals("FLAGS.SILENT")) {
        silent = true;
      } else if (mode.equals("+FLAGS")) {
        addFlags = true;
      } else if (mode.equals("+FLAGS.SILENT")) {
        addFlags = true;
        silent = true;
      } else if (mode.equals("-FLAGS")) {
        removeFlags = true;
      } else if (mode.equals("-FLAGS.SILENT")) {
        removeFlags = true;
        silent = true;
      } else {
        throw new ImapBadException("Unkown message data item name!");
      }

      Object flagListTemp = imapCommand.getParameters().get(0);
      imapCommand.getParameters().remove(0);

      // The flag parameter is passed through as received, either a parenthesized list or a single
      // value, and the flags bean interprets it.
      ImapMessageFlagsBean flagsBean = new ImapMessageFlagsBean(flagListTemp);

      RoiTransactionHandler rth = new RoiTransactionHandler();
      try {
        rth.begin();
        ArrayList items = connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, isUID, false);
        if (items != null) {
          SessionController sessionController = connectionBean.getImapSession().getSessionController();
          ImapMailboxBean mailboxBean = connectionBean.getSelectedMailboxBean().getMailboxBean();
          FolderObjectClientBean mailboxObject = mailboxBean.getMailboxObject(connectionBean.getImapSession().getSessionController());

          ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);

          ArrayList<ImapMessageBean> messageBeans = new ArrayList<ImapMessageBean>();

          int len = items.size();
          for (int i = 0; i < len; i++) {
            ImapMessageBean messageBean = (ImapMessageBean) items.get(i);
            // Each message's flags are written one by one. The changed beans are then handed
            // together to the session, along with whether \Deleted is involved, whether flags were
            // removed, this connection's id and the silent mode.
            messageHelper.setFlags(flagsBean, addFlags, removeFlags, messageBean, mailboxObject);
            messageBeans.add(messageBean);
          }

          connectionBean.getImapSession().updateMailboxMessages(mailboxBean.getId(), messageBeans, flagsBean.isDeleted(), removeFlags, connectionBean.getConnectionId(), silent);
        }
        rth.end();
        rth = null;
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }
    }
    // Pending mailbox changes are sent with the status call that omits expunge notices; removed
    // messages are reported only by the EXPUNGE path.
    commHelper.send(connectionBean.getSelectedMailboxBean().getStatusWOExpungedResponse(isUID));

    return resp;
  }

  // -------------------------------------------------------------------------
  private ImapCommandResponseBean handleExpungeCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Plain EXPUNGE works on every message of the selected mailbox; UID EXPUNGE works only on the
    // given UID set. In both cases, only messages flagged deleted are removed.
    boolean isUID = imapCommand.getIsUidCommand();
    ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

    if (connectionBean.getImapState() < 3) {
      throw new ImapBadException("State");
    }

    // && binds tighter than ||, so this reads: UID EXPUNGE without exactly one argument, or plain
    // EXPUNGE with any argument, is BAD.
    if (isUID && imapCommand.getParameters().size() != 1 || !isUID && imapCommand.getParameters().size() > 0) {
      throw new ImapBadException("Arguments invalid");
    }

    String idList = null;
    if (isUID) {
      idList = (String) imapCommand.getParameters().get(0);
    } else {
      idList = "1:*";
    }

    this.expunge(idList, isUID);
    // Unlike STORE and APPEND, this uses the status call that includes expunge notices, so the
    // client learns about the removed messages here.
    commHelper.send(connectionBean.getSelectedMailboxBean().getStatusResponse(false));

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleAppendCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Stores one or more messages in the given mailbox, which need not be the selected one, inside
    // a single transaction. It answers with "APPENDUID <mailbox id> <uids>", for example
    // "APPENDUID 12 40,41" for a two-message append.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);
    imapCommand.getParameters().remove(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    FolderObjectClientBean mailboxObject = mailboxHelper.getMailboxObject(mailboxPath, connectionBean.getImapSession().getImapSettings());

    RoiTransactionHandler rth = new RoiTransactionHandler();
    try {
      rth.begin();

      SessionController sessionController = connectionBean.getImapSession().getSessionController();

      StringBuffer respCodeUIDs = new StringBuffer();
      String seperator = "";

      ArrayList newMessages = new ArrayList();
      // Each pass consumes one message group from the front of the parameter list: an optional
      // flag list (an ArrayList), an optional date (a String), then the message literal as a
      // temporary File. The loop repeats until the list is empty, which is what allows several
      // messages in one APPEND.
      while (imapCommand.getParameters().size() > 0) {
        ImapMessageFlagsBean flagsBean = null;
        Object parameter = imapCommand.getParameters().get(0);
        // Is it a flag field?
        if (parameter != null && parameter instanceof ArrayList) {
          flagsBean = new ImapMessageFlagsBean(parameter);
          imapCommand.getParameters().remove(0);
        }
        Date internalDate = null;
        parameter = imapCommand.getParameters().get(0);
        // Is it a date field?
        if (parameter != null && parameter instanceof String) {
          String dateStr = (String) parameter;
          // in case the day string starts with " ", replace it with "0"
          if (dateStr.startsWith(" ")) {
            dateStr = "0" + dateStr.substring(1);
          }

          try {
            // A new formatter is built per message with Locale.US, so English month abbreviations
            // parse whatever the server's default locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US);
            internalDate = sdf.parse(dateStr);

          } catch (Exception e) { // ignore date parsing errors
            e.printStackTrace(System.err);
          }

          imapCommand.getParameters().remove(0);
        }
        File tempMailFile = null;
        MailObjectClientBean mailObject = null;
        try {
          // The literal is expected to have been spooled by the communication layer into a
          // temporary file, which is removed in the finally block whether or not parsing succeeds.
          tempMailFile = (File) imapCommand.getParameters().get(0);
          imapCommand.getParameters().remove(0);

          EmlParser emlParser = new EmlParser(sessionController);
          emlParser.setDestinationFolder(mailboxObject);
          emlParser.setCreateDate(internalDate);
          // Every appended message is parsed with mail status "inbox" and placed directly into the
          // target mailbox folder.
          emlParser.setMailStatus("inbox");
          emlParser.setInputFile(tempMailFile);
          mailObject = emlParser.doParse();
        } finally {
          try {
            if (tempMailFile != null) {
              if (logger.isDebugEnabled()) {
                logger.debug("IMAP #" + connectionBean.getConnectionId() + " Deleting temp file: " + tempMailFile.getAbsolutePath());
              }
              tempMailFile.delete();
            }
          } catch (Exception e) {
            logger.error("IMAP #" + connectionBean.getConnectionId() + " Error deleting temp file: " + tempMailFile.getAbsolutePath(), e);
          }
        }

        ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);
        // The stored mail is read back as a message bean of the target mailbox, because its UID
        // exists only after parsing has put it there.
        ImapMessageBean messageBean = messageHelper.getMessage(mailboxObject.getId(), mailObject.getId());

        // set flags
        if (flagsBean != null) {
          // Flags given with APPEND are only added to the new message, never used to replace its
          // flags.
          messageHelper.setFlags(flagsBean, true, false, messageBean, mailboxObject);
        }
        newMessages.add(messageBean);
        respCodeUIDs.append(seperator);
        respCodeUIDs.append(messageBean.getUniqueId().longValue());
        seperator = ",";
        if (logger.isDebugEnabled()) {
          logger.debug("IMAP #" + connectionBean.getConnectionId() + " Mail '" + messageBean.getObjectId().longValue() + "' / '" + messageBean.getUniqueId().longValue() + "' appended");
        }
      }
      if (newMessages.size() > 1 && logger.isDebugEnabled()) {
        logger.debug("IMAP #" + connectionBean.getConnectionId() + " was a MULTIAPPEND with " + newMessages.size() + " mails");
      }
      // add appenduid data for RESP-CODE
      if (newMessages.size() > 0) {
        StringBuffer respCode = new StringBuffer();
        respCode.append("APPENDUID");
        respCode.append(" ");
        respCode.append(mailboxObject.getId().longValue());
        respCode.append(" ");
        respCode.append(respCodeUIDs);
        resp.setCode(respCode.toString());
      }
      // The session is told about all new messages in one call, along with this connection's id,
      // before the transaction ends.
      connectionBean.getImapSession().addMailboxMessages(mailboxObject.getId(), newMessages, connectionBean.getConnectionId());
      rth.end();
      rth = null;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
      }
    }

    // Pending changes of the selected mailbox, if there is one, are reported without expunge
    // notices after the append has committed.
    ImapSelectedMailboxBean selectedMailboxBean = connectionBean.getSelectedMailboxBean();
    if (selectedMailboxBean != null) {
      commHelper.send(selectedMailboxBean.getStatusWOExpungedResponse(false));
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleStatusCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Reports requested counters of any mailbox without selecting it. For example, the items
    // (MESSAGES UNSEEN) could give "* STATUS "Sent" (MESSAGES 3 UNSEEN 1)".
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      throw new ImapBadException("State");
    }

    // Exactly two arguments are required: the path and the item list.
    if (imapCommand.getParameters().size() != 2) {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    Long mailboxId = mailboxHelper.getMailboxId(mailboxPath, connectionBean.getImapSession().getImapSettings());

    if (mailboxId == null) {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    } else {
      ImapMailboxBean mailboxBean = connectionBean.getImapSession().getMailbox(mailboxId, connectionBean);
      ImapMailboxStatusBean mailboxStatusBean = mailboxBean.getMailboxStatus(connectionBean);

      Object statusItems = imapCommand.getParameters().get(1);
      // The items must be a non-empty list. Unknown item names inside it are skipped silently
      // instead of being rejected.
      if (statusItems == null || !(statusItems instanceof ArrayList) || ((ArrayList) statusItems).size() <= 0) {
        throw new ImapBadException("Status items must be a list!");
      } else {
        StringBuffer statusData = new StringBuffer();
        statusData.append("* STATUS \"");
        // The path is echoed exactly as the client sent it, inside quotes.
        statusData.append(mailboxPath);
        statusData.append("\" (");

        // The separator is empty before the first recognized item and a single space after it, so
        // the list has no leading blank.
        String blank = "";
        int len = ((ArrayList) statusItems).size();
        for (int i = 0; i < len; i++) {
          String item = (String) ((ArrayList) statusItems).get(i);

          if (item.equalsIgnoreCase("MESSAGES")) {
            statusData.append(blank);
            statusData.append("MESSAGES ");
            statusData.append(mailboxStatusBean.getMailCount());
            blank = " ";
          } else if (item.equalsIgnoreCase("RECENT")) {
            statusData.append(blank);
            statusData.append("RECENT ");
            statusData.append(mailboxStatusBean.getRecentCount());
            blank = " ";
          } else if (item.equalsIgnoreCase("UIDNEXT")) {
            statusData.append(blank);
            statusData.append("UIDNEXT ");
            statusData.append(mailboxStatusBean.getNextUID());
            blank = " ";
          } else if (item.equalsIgnoreCase("UIDVALIDITY")) {
            statusData.append(blank);
            statusData.append("UIDVALIDITY ");
            // As in SELECT, the mailbox id is reported as UIDVALIDITY.
            statusData.append(mailboxStatusBean.getMailboxId());
            blank = " ";
          } else if (item.equalsIgnoreCase("UNSEEN")) {
            statusData.append(blank);
            statusData.append("UNSEEN ");
            statusData.append(mailboxStatusBean.getUnseenCount());
            blank = " ";
          }
        }

        statusData.append(")\r\n");
        commHelper.send(statusData.toString());
      }
    }
    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleNoopCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // NOOP has no state check. It reports pending changes, including expunges, only when a mailbox
    // is selected; otherwise it just answers OK.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getSelectedMailboxBean() != null) {
      commHelper.send(connectionBean.getSelectedMailboxBean().getStatusResponse(false));
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleCheckCommand(ImapCommandRequestBean imapCommand) throws Exception {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // CHECK requires a selected mailbox. Its only effect is the same status update as NOOP, and
    // any failure there becomes a NO.
    if (connectionBean.getImapState() < 3) {
      throw new ImapBadException("State");
    }

    try {
      commHelper.send(connectionBean.getSelectedMailboxBean().getStatusResponse(false));
    } catch (Exception e) {
      throw new ImapNoException(e);
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleNamespaceCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Builds the NAMESPACE reply from all namespaces in the session settings, grouped into
    // personal, other users and shared. Each entry is written as ("<slashed name>" "/") and each
    // group is wrapped in parentheses, or written as NIL when it is empty. A single personal
    // namespace therefore gives "* NAMESPACE ((...)) NIL NIL".
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      // not authenticated
      throw new ImapBadException("State");
    }

    try {

      Hashtable namespaces = connectionBean.getImapSession().getImapSettings().getAllNamespaces();

      String personal = "";
      String otherusers = "";
      String shared = "";

      // Entries come from Hashtable key enumeration, so their order within a group is not fixed
      // from one call to the next.
      Enumeration keysEnum = namespaces.keys();
      while (keysEnum.hasMoreElements()) {
        String key = (String) keysEnum.nextElement();
        ImapNamespaceBean namespace = (ImapNamespaceBean) namespaces.get(key);
        // namespace types: 1 = personal, 2 = other users, 3 = shared
        if (namespace.getType() == 1) {
          personal = (new StringBuffer()).append(personal).append("(\"").append(namespace.getNameSlashed()).append("\" \"").append("/").append("\")").toString();
        } else if (namespace.getType() == 2) {
          otherusers = (new StringBuffer()).append(otherusers).append("(\"").append(namespace.getNameSlashed()).append("\" \"").append("/").append("\")").toString();
        } else if (namespace.getType() == 3) {
          shared = (new StringBuffer()).append(shared).append("(\"").append(namespace.getNameSlashed()).append("\" \"").append("/").append("\")").toString();
        }
      }

      if (personal.length() == 0) {
        personal = "NIL";
      } else {
        personal = (new StringBuffer()).append("(").append(personal).append(")").toString();
      }

      if (otherusers.length() == 0) {
        otherusers = "NIL";
      } else {
        otherusers = (new StringBuffer()).append("(").append(otherusers).append(")").toString();
      }

      if (shared.length() == 0) {
        shared = "NIL";
      } else {
        shared = (new StringBuffer()).append("(").append(shared).append(")").toString();
      }

      commHelper.send("* NAMESPACE " + personal + " " + otherusers + " " + shared + "\r\n");

    } catch (Exception e) {
      throw new ImapNoException(e);
    }
    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleIdleCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Starts a background thread that holds the IMAP command and the communication helper, and
    // stores it on the connection, where DONE can find it. No tagged reply is sent yet.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      // not authenticated
      throw new ImapBadException("State");
    }
    try {
      ImapIdleThread idleThread = new ImapIdleThread(connectionBean, imapCommand, commHelper);
      idleThread.start();
      connectionBean.setIdleThread(idleThread);
      // The tagged completion for IDLE is sent when DONE is processed, not now.
      resp.setNoResponse(true);
    } catch (Exception e) {
      throw new ImapNoException(e);
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private ImapCommandResponseBean handleDoneCommand(ImapCommandRequestBean imapCommand) throws Exception {
    // Ends the idle thread started by IDLE. Without an active idle thread, the line is treated as
    // an invalid command and answered BAD.
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (connectionBean.getImapState() < 2) {
      // not authenticated
      throw new ImapBadException("State");
    }

    if (connectionBean.getIdleThread() != null) {
      // The request is rewritten with the IDLE tag and command name, so the completion that
      // handleCommands sends answers the original IDLE command rather than the DONE line.
      imapCommand.setSequence(connectionBean.getIdleThread().getSequenceId());
      imapCommand.setCommand("IDLE");
      connectionBean.getIdleThread().done();
      // The thread reference is cleared after done, so a second DONE is rejected.
      connectionBean.setIdleThread(null);
    } else {
      throw new ImapBadException("Invalide command");
    }

    return resp;
  }

  // -------------------------------------------------------------------------

  private void expunge(String idList, boolean isUID) throws Exception {
    // Shared by CLOSE and EXPUNGE. It loads the messages in the set, deletes those whose mail
    // object is flagged deleted using the "SetExpirationDateInsteadOfDelete" option, and passes
    // their UIDs to the session. The transaction is begun only after the messages are loaded.
    SessionController sessionController = connectionBean.getImapSession().getSessionController();
    RoiTransactionHandler rth = null;
    try {

      ArrayList items = null;
      // For sequence-number expunge with no cached sequence ids, the mailbox is treated as empty
      // and nothing is fetched. The session is still called, with an empty list.
      if (!isUID && connectionBean.getSelectedMailboxBean().getCachedSequenceIds().size() <= 0) {
        items = new ArrayList();
      } else {
        // The third argument is true here, while COPY and STORE pass false when fetching.
        items = connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, isUID, true);
      }

      if (items != null) {
        SuperObjectClientBeanDefinition def;

        int len = items.size();

        rth = new RoiTransactionHandler();
        rth.begin();

        ArrayList myExpungedMessages = new ArrayList();
        for (int i = 0; i < len; i++) {
          ImapMessageBean messageBean = (ImapMessageBean) items.get(i);

          MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);

          // The per-message deleted flag is what decides removal. Messages in the set without that
          // flag are left untouched and are not reported.
          if (mailObject.getDeleted()) {
            def = mailObject.getDefinition(sessionController);
            def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
            mailObject.delete(def);
            if (logger.isDebugEnabled()) {
              logger.debug("IMAP #" + connectionBean.getConnectionId() + " Message '" + messageBean.getUniqueId().longValue() + "' deleted");
            }
            myExpungedMessages.add(messageBean.getUniqueId());
          }
        }
        // UIDs of the removed messages are reported to the session under the selected mailbox's id
        // and this connection's id, before the transaction ends.
        connectionBean.getImapSession().expungeMailboxMessages(connectionBean.getSelectedMailboxBean().getMailboxBean().getId(), myExpungedMessages, connectionBean.getConnectionId());

        rth.end();
        rth = null;
      }
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
      }
    }
  }
};
