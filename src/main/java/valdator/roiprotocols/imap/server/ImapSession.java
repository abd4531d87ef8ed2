package valdator.roiprotocols.imap.server;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapMailboxHelper;
import valdator.roiprotocols.imap.server.common.ImapSessionCacheRemoveCallback;
import valdator.roiprotocols.imap.server.roi.messageing.MailBoxUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The ImapSession class represents a imap connection to the valdator core
 * server with a given connectionId of an existing valdator core session id
 */
public class ImapSession {

	private SessionController sessionController = null;
	private ImapSettings imapSettings = null;
	private MailBoxUpdateListener updateListener = null;
	private String loginUserName = null;
	/**
	 * Maps a connection id string to that connection's selected mailbox bean, or null when nothing
	 * is selected. It is kept in step with connectionBeans under connectionsSyncer.
	 */
	private HashMap connections = new HashMap();
	private ArrayList connectionBeans = new ArrayList();
	private Hashtable mailboxes = new Hashtable(); // < MailboxId, MailboxBean
													// >

	private Object connectionsSyncer = new Object();

	private Object maiboxAccessSyncer = new Object();

	/**
	 * Static: maps a mailbox id to the string id of the connection holding \Recent for it, shared
	 * by all sessions.
	 */
	private static Hashtable recentConnections = new Hashtable(); // for \Recent
																	// imap flag

	private static Object recentConnectionsSyncer = new Object();

	/**
	 * One cache holds the sessions of all users. It is created lazily on the first login.
	 */
	private static GenericCache imapSessionCache = null;

	private static Object imapSessionCacheSyncer = new Object();
	private static Logger logger = Logger.getLogger(ImapSession.class);

	/**
	 * Constructor
	 * 
	 * @param sessionController
	 *            The session controller
	 * @param loginUserName
	 *            The user name
	 * @throws Exception
	 */
	public ImapSession(SessionController sessionController, String loginUserName) throws Exception {
		this.sessionController = sessionController;
		this.loginUserName = loginUserName;
		this.imapSettings = new ImapSettings(sessionController);
		// The field is always null at this point, so each new session gets its own listener bound
		// to this instance.
		if (updateListener == null)
			updateListener = new MailBoxUpdateListener(this);
	}

	/**
	 * Login user
	 * 
	 * @param userName
	 * @param passWord
	 * @param ip
	 * @param connectionBean
	 * @throws Exception
	 */
	public static void login(String userName, String passWord, String ip, ImapConnectionBean connectionBean) throws Exception {
		CredentialObject credentialObject = new CredentialObject();
		credentialObject.setUserName(userName);
		credentialObject.setPassWord(passWord);
		credentialObject.setIp(ip);
		credentialObject.setModulInfo("ImapRoiInterface");
		credentialObject.setClientInfo("Connection #" + connectionBean.getConnectionId());
		ImapSession.login(credentialObject, connectionBean);
	}

	/**
	 * Login user
	 * 
	 * @param credentialObject
	 *            The credential object with the user detail information
	 * @param connectionBean
	 *            The connection bean of the imap connection
	 * @throws Exception
	 */
	public static void login(CredentialObject credentialObject, ImapConnectionBean connectionBean) throws Exception {
		long connectionId = connectionBean.getConnectionId();
		logger.info("IMAP #" + connectionId + " Logging in as '" + credentialObject.getUserName() + "' from " + credentialObject.getIp());
		SessionController sessionController = SessionController.connect(credentialObject);
		ImapSession imapSession = null;
		boolean doReconnect = false;
		// The connect above runs before the cache is consulted, so a failing connect leaves the
		// cache untouched. The credentials are checked on every login, even when a cached session
		// is reused.
		synchronized (imapSessionCacheSyncer) {
			if (imapSessionCache == null) {
				imapSessionCache = GenericCache.getInstance("IMAPSessions", Integer.MAX_VALUE, 60 * 1000, 30 * 60 * 1000);
				imapSessionCache.setCacheRemoveCallback(new ImapSessionCacheRemoveCallback());
			}
			// Sessions are keyed by user name, so all IMAP connections of one user share one
			// ImapSession and its mailbox cache.
			imapSession = (ImapSession) imapSessionCache.get(credentialObject.getUserName());
			if (imapSession == null) {
				if (logger.isDebugEnabled())
					logger.debug("IMAP #" + connectionId + " GC empty, use this session: " + sessionController.getSessionId().longValue());
				imapSession = new ImapSession(sessionController, credentialObject.getUserName());
				imapSessionCache.remove(credentialObject.getUserName());
				imapSessionCache.put(credentialObject.getUserName(), imapSession);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("IMAP #" + connectionId + " Get existing session from GC");
				}
				doReconnect = true;
			}
			// The connection is attached while the cache lock is held, so disconectSession cannot
			// drop this session in between.
			imapSession.addConnection(connectionBean);
		}
		// Remote calls run after the cache lock is released. The controller opened for this login
		// is dropped because the cached session keeps its own controller, which is revived and has
		// its settings reloaded.
		if (doReconnect) {
			try {
				sessionController.disconnect();
				imapSession.getSessionController().reconnectIfNeeded();
				imapSession.getImapSettings().reload();
			} catch (Exception e) {
				// The login fails, so the connection attached above is detached again.
				imapSession.removeConnection(connectionBean);
				throw e;
			}
		}
		connectionBean.setImapSession(imapSession);
		connectionBean.setImapState(2);
	}

	/**
	 * add the connection to the handled imap connections
	 */
	public void addConnection(ImapConnectionBean connectionBean) {
		synchronized (connectionsSyncer) {
			connections.put("" + connectionBean.getConnectionId(), null);
			connectionBeans.add(connectionBean);
		}
	}

	/**
	 * remove the connection from the handled imap connections
	 */
	public void removeConnection(ImapConnectionBean connectionBean) {
		synchronized (connectionsSyncer) {
			connections.remove("" + connectionBean.getConnectionId());
			connectionBeans.remove(connectionBean);
		}
	}

	/**
	 * Disconnect the imap session from the valdator core server if no connections
	 * are attached anymore
	 * 
	 * @return true if session has been disconnected
	 */
	public boolean disconectSession() {
		boolean disconnected = false;
		synchronized (connectionsSyncer) {
			int len = connectionBeans.size();
			for (int i = 0; i < len; i++) {
				ImapConnectionBean connectionBean = (ImapConnectionBean) connectionBeans.get(i);
				if (logger.isDebugEnabled())
					logger.debug("Check disconnect connection #" + connectionBean.getConnectionId());
				try {
					// A connection is dropped when its timeout check returns false. An exception
					// from the check is swallowed, so that connection stays and the loop
					// continues.
					if (!connectionBean.checkConnectionTimeout(false)) {
						connections.remove("" + connectionBean.getConnectionId());
						connectionBeans.remove(connectionBean);
						// the list shrank, so stay on the same index
						i--;
						len--;
						logger.info("Connection #" + connectionBean.getConnectionId() + " timed out...");
					}
				} catch (Exception e) {
				}
			}
			
		}

		// The cached session is removed and disconnected only when no connection remains. Lock
		// order here is imapSessionCacheSyncer, then connectionsSyncer, as in login.
		synchronized (imapSessionCacheSyncer) {
			synchronized (connectionsSyncer) {
				if(connections.size() == 0) {
					logger.info("No connections left for session. Disconnect session '" + this.loginUserName + "'");
					disconnected = true;
					imapSessionCache.remove(this.loginUserName);
				}
			}
		}
		if (disconnected) {
			try {
				this.sessionController.disconnect();
			} catch (Exception e) {
			}
			// After this the instance has no controller. keepAlive, initializeMailbox and
			// unselectMailbox must not be called on it once this method has returned true.
			this.sessionController = null;
		}
		return disconnected;
	}

	/**
	 * Renew the valdator caches for the session to keep it alive
	 */
	public void keepAlive() throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("Keep session '" + this.loginUserName + "' alive");
		this.sessionController.reconnectIfNeeded();
		// The lookup result is discarded. The call is made only for its effect on this user's
		// cache entry.
		imapSessionCache.get(this.loginUserName);
	}

	/**
	 * Select a mailbox
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param connectionBean
	 *            The connection which initiates the selection
	 * @param selectReadOnly
	 *            Select the mailbox in read only modus. Please be aware that
	 *            this value can be different than the user acl rights on the
	 *            mailbox
	 * @return ImapSelectedMailboxBean
	 * @throws Exception
	 */
	public ImapSelectedMailboxBean selectMailbox(Long mailboxId, ImapConnectionBean connectionBean, boolean selectReadOnly) throws Exception {
		ImapSelectedMailboxBean selectedMailboxBean = null;
		// Lock order is maiboxAccessSyncer, then connectionsSyncer, then recentConnectionsSyncer.
		// The add, update and expunge methods nest in the same order; reversing it in any method
		// can deadlock.
		synchronized (maiboxAccessSyncer) {
			synchronized (connectionsSyncer) {
				long connectionId = connectionBean.getConnectionId();
				ImapMailboxBean mailboxBean = null;
				if (mailboxes.containsKey(mailboxId)) {
					logger.info("IMAP #" + connectionId + " Select mailbox '" + mailboxId + "' -> Already cached");
					mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
				} else {
					logger.info("IMAP #" + connectionId + " Select mailbox '" + mailboxId + "' -> Init1 start");
					mailboxBean = initializeMailbox(mailboxId);
				}
				boolean isRecentConnection = false;
				// recentConnections is static, so across all sessions only the first connection
				// that selects a mailbox is told about \Recent. It keeps that role until it
				// unselects.
				synchronized (recentConnectionsSyncer) {
					if (!recentConnections.containsKey(mailboxId)) {
						recentConnections.put(mailboxId, "" + connectionId);
						isRecentConnection = true;
						logger.debug("IMAP #" + connectionId + " Mailbox '" + mailboxId + "' selected as \\Recent");
					}
				}
				selectedMailboxBean = mailboxBean.select(connectionBean, isRecentConnection);
				selectedMailboxBean.setSelectedReadOnly(selectReadOnly);
				// Recording the selection here is what lets the add, update and expunge methods
				// reach this connection.
				connections.put("" + connectionId, selectedMailboxBean);
				connectionBean.setSelectedMailboxBean(selectedMailboxBean);
			}
		}
		return selectedMailboxBean;
	}

	/**
	 * Get a mailbox instance from the valdator core server
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param connectionBean
	 *            The connection which initiates the request
	 * @return ImapMailboxBean
	 * @throws Exception
	 */
	public ImapMailboxBean getMailbox(Long mailboxId, ImapConnectionBean connectionBean) throws Exception {
		synchronized (maiboxAccessSyncer) {
			ImapMailboxBean mailboxBean = null;
			long connectionId = connectionBean.getConnectionId();
			if (mailboxes.containsKey(mailboxId)) {
				logger.info("IMAP #" + connectionId + " Get mailbox '" + mailboxId + "' -> Already cached");
				mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
			} else {
				logger.info("IMAP #" + connectionId + " Get mailbox '" + mailboxId + "' -> Init");
				mailboxBean = initializeMailbox(mailboxId);
			}
			return mailboxBean;
		}
	}

	/**
	 * Read in a mailbox from the valdator core server
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @return ImapMailboxBean
	 * @throws Exception
	 */
	private ImapMailboxBean initializeMailbox(Long mailboxId) throws Exception {
		// Uses this session's current controller. Callers hold maiboxAccessSyncer, so the
		// check-then-put on mailboxes does not race.
		ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(sessionController);
		ImapMailboxBean mailboxBean = mailboxHelper.getMailbox(mailboxId, imapSettings);
		mailboxes.put(mailboxId, mailboxBean);
		return mailboxBean;
	}

	/**
	 * Deselect a previously selected mailbox
	 */
	public void unselectMailbox(ImapConnectionBean connectionBean) {
		if (connectionBean.getSelectedMailboxBean() != null) {
			Long mailboxId = connectionBean.getSelectedMailboxBean().getMailboxBean().getId();
			boolean isRecentConnection = false;
			synchronized (recentConnectionsSyncer) {
				if (recentConnections.containsKey(mailboxId)) {
					// The holder id is stored as a string and parsed back before comparing.
					long recentConnectionId = Long.parseLong((String) recentConnections.get(mailboxId));
					if (connectionBean.getConnectionId() == recentConnectionId)
						isRecentConnection = true;
				}
			}
			// Recent flags are removed only by the connection that holds \Recent, and only when it
			// did not select read-only. This server call runs outside every lock. The entry is
			// still released below in the read-only case.
			if (isRecentConnection && !connectionBean.getSelectedMailboxBean().isSelectedReadOnly()) {
				logger.info("IMAP #" + connectionBean.getConnectionId() + " Delete \\Recent flags from mailbox '" + mailboxId + "'");
				ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(sessionController);
				mailboxHelper.removeRecentFlags(connectionBean.getSelectedMailboxBean());
			}
			// The entry stayed in the table during the flag removal, so no other connection could
			// claim \Recent in between.
			synchronized (recentConnectionsSyncer) {
				if (isRecentConnection) {
					recentConnections.remove(mailboxId);
				}
			}
		}

		synchronized (connectionsSyncer) {
			// The connection stays registered with a null selection rather than being removed, so
			// it still counts as live in disconectSession.
			connections.put("" + connectionBean.getConnectionId(), null);
			connectionBean.setSelectedMailboxBean(null);
		}
	}

	/**
	 * returns actual recent connection id or -1
	 */
	public long getRecentConnectionId(Long mailboxId) {
		// -1 means no connection currently holds \Recent for the mailbox.
		long recentConnectionId = -1;
		synchronized (recentConnectionsSyncer) {
			if (recentConnections.containsKey(mailboxId)) {
				recentConnectionId = Long.parseLong((String) recentConnections.get(mailboxId));
			}
		}
		return recentConnectionId;
	}
	
	/**
	 * Returns the live table rather than a copy. Changes made through it bypass
	 * maiboxAccessSyncer.
	 */
	public Hashtable getMailBoxHash() {
		return this.mailboxes;
	}

	/**
	 * Add messages to a mailbox
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param messageBeans
	 *            An arraylist with the new message objects
	 * @throws Exception
	 */
	public void addMailboxMessages(Long mailboxId, ArrayList messageBeans, long myConnectionId) throws Exception {
		synchronized (maiboxAccessSyncer) {
			synchronized (connectionsSyncer) {
				if (mailboxes.containsKey(mailboxId)) {
					ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
					ArrayList messageUniqueIds = new ArrayList();
					
					int msgLen = messageBeans.size();
					for (int i = 0; i < msgLen; i++) {
						ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
						mailboxBean.addMessageBean(messageBean);
						messageUniqueIds.add(messageBean.getUniqueId());
					}
					// -1 means no originating connection. Only changes made through a connection
					// are handed to the listener to be ignored, so it does not apply them a second
					// time.
					if (myConnectionId != -1) {
						this.updateListener.addIgnoreNew(messageUniqueIds);
					}
					String tempConnId = null;
					String myConnectionIdStr = "" + myConnectionId;
					Collection keys = connections.keySet();
					Iterator keysIter = keys.iterator();
					while (keysIter.hasNext()) {
						tempConnId = (String) keysIter.next();
						ImapSelectedMailboxBean selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
						if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
							// Keys are connection ids in decimal string form, so they compare
							// against myConnectionIdStr. The originator gets the "My" variant and
							// every other connection that selected the mailbox gets the plain one.
							if (tempConnId.equals(myConnectionIdStr))
								selectedMailboxBean.addMyMessages(messageBeans);
							else
								selectedMailboxBean.addMessages(messageBeans);
						}
					}
				}
			}
		}
	}

	/**
	 * Update multiple messages of a mailbox.
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param messageBeans
	 *            An arraylist with the updated message objects
	 * @throws Exception
	 */
	public void updateMailboxMessages(Long mailboxId, ArrayList messageBeans) throws Exception {
		// The first message's deleted flag decides removeFlags for the whole batch. An empty list
		// throws IndexOutOfBoundsException here.
		ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(0);
		// Passing -1 treats no connection as originator, so every selected view takes the plain
		// update and nothing is added to the ignore lists.
		this.updateMailboxMessages(mailboxId, messageBeans, true, !messageBean.getIsDeleted(), -1, false);
	}

	/**
	 * Update multiple messages of a mailbox
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param messageBeans
	 *            An arraylist with the updated message objects
	 * @param hasDeletedFlag
	 *            Inform the method that the first messages deleted status should
	 *            be taken account
	 * @param removeFlags
	 *            Remove item flags of these messages
	 * @param myConnectionId
	 *            If the message should be ignored by item update listener
	 * @param silent
	 *            Message set with silent without acl change
	 * @throws Exception
	 */
	public void updateMailboxMessages(Long mailboxId, ArrayList messageBeans, boolean hasDeletedFlag, boolean removeFlags, long myConnectionId, boolean silent) throws Exception {
		synchronized (maiboxAccessSyncer) {
			synchronized (connectionsSyncer) {
				// Updates for a mailbox that is not cached in this session are silently dropped.
				// The same holds for add and expunge.
				if (mailboxes.containsKey(mailboxId)) {
					String tempConnId = null;
					String myConnectionIdStr = "" + myConnectionId;
					Collection keys = connections.keySet();
					Iterator keysIter = keys.iterator();
					while (keysIter.hasNext()) {
						tempConnId = (String) keysIter.next();
						ImapSelectedMailboxBean selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
						if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
							if (tempConnId.equals(myConnectionIdStr))
								selectedMailboxBean.updateMyMessages(messageBeans, hasDeletedFlag, removeFlags, silent);
							else
								selectedMailboxBean.updateMessages(messageBeans);
						}
					}
					ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
					ArrayList updatedMessageUniqueIds = new ArrayList();
					ArrayList expungedMessageUniqueIds = new ArrayList();
					
					int msgLen = messageBeans.size();
					for (int i = 0; i < msgLen; i++) {
						ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
						mailboxBean.updateMessageBean(messageBean);
						updatedMessageUniqueIds.add(messageBean.getUniqueId());
						// An expunged message is first updated, then removed from the mailbox
						// bean. Its id goes into both ignore lists.
						if (messageBean.getIsExpunged()) {
							mailboxBean.deleteMessageBean(messageBean.getUniqueId());
							expungedMessageUniqueIds.add(messageBean.getUniqueId());
						}
					}
					if (myConnectionId != -1) {
						this.updateListener.addIgnoreUpdated(updatedMessageUniqueIds);
						this.updateListener.addIgnoreExpunged(expungedMessageUniqueIds);
					}
				}
			}
		}
	}

	/**
	 * Expunge multiple message of a mailbox
	 * 
	 * @param mailboxId
	 *            The mailboxId. The id identifies a mailbox
	 *            instance at the valdator core server
	 * @param messageUniqueIds
	 *            An arraylist of the unique ids of the expunged messages
	 * @param myConnectionId
	 *            If the message should be ignored by item update listener
	 * @throws Exception
	 */
	public void expungeMailboxMessages(Long mailboxId, ArrayList messageUniqueIds, long myConnectionId) throws Exception {
		synchronized (maiboxAccessSyncer) {
			synchronized (connectionsSyncer) {
				if (mailboxes.containsKey(mailboxId)) {
					ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
					
					int msgLen = messageUniqueIds.size();
					for (int i = 0; i < msgLen; i++) {
						// The ids must be Long, or the cast throws ClassCastException.
						mailboxBean.deleteMessageBean((Long) messageUniqueIds.get(i));
					}
					if (myConnectionId != -1)
						this.updateListener.addIgnoreExpunged(messageUniqueIds);

					String tempConnId = null;
					String myConnectionIdStr = "" + myConnectionId;
					Collection keys = connections.keySet();
					Iterator keysIter = keys.iterator();
					while (keysIter.hasNext()) {
						tempConnId = (String) keysIter.next();
						ImapSelectedMailboxBean selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
						if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
							if (tempConnId.equals(myConnectionIdStr))
								selectedMailboxBean.expungeMyMessages(messageUniqueIds);
							else
								selectedMailboxBean.expungeMessages(messageUniqueIds);
						}
					}
				}
			}
		}
	}

	/**
	 * Getter for current ImapSettings of this connection to the valdator core
	 * server
	 * 
	 * @return ImapSettings
	 */
	public ImapSettings getImapSettings() {
		return imapSettings;
	}
	
	/**
	 * Getter for current SessionController
	 * 
	 * @return SessionController
	 */
	public SessionController getSessionController() {
		return this.sessionController;
	}
}
