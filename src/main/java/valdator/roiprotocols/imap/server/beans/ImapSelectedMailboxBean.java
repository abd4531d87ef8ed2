package valdator.roiprotocols.imap.server.beans;

import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Bean class used to cache mailbox info for a selected mailbox
 * instance, i.e. if "my" selected mailbox is updated, add these
 * changes to other mailboxes and vice versa. If not, sync. will
 * not work properly.
 */
public class ImapSelectedMailboxBean {
	private ImapMailboxBean mailboxBean = null;
	private ImapConnectionBean connectionBean = null;

	private boolean selectedReadOnly = false;
	private boolean isRecentConnection = false;

	private ArrayList cachedSequenceIds = null;
	private ArrayList cachedDeletedIds = null;
	private ArrayList cachedRecentIds = null;

	private ArrayList newMessages = new ArrayList();
	private ArrayList updatedMessages = new ArrayList();
	private ArrayList expungedMessages = new ArrayList();

	/**
	 * Lock for every cached list below. The public methods that touch them take it, and the
	 * private build methods are only called while it is held.
	 */
	private Object mailboxSyncer = new Object();

	/** Logging functionality */
	private static Logger logger = Logger.getLogger(ImapSelectedMailboxBean.selfClass == null
			? (ImapSelectedMailboxBean.selfClass = loadClass("valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean"))
			: ImapSelectedMailboxBean.selfClass);
	/**
	 * Filled on first use by the logger initializer above.
	 */
	static Class selfClass;

	/**
	 * Constructor.
	 * 
	 * @param sequenceIds
	 *            list of managed IDs
	 * @param deletedIds
	 *            unique IDs of deleted messages
	 * @param cachedRecentIds
	 *            recent message IDs
	 * @param isRecent
	 *            whether this connection tracks recent messages
	 * @param mailboxBean
	 *            the actual mailbox bean instance
	 * @param connectionBean
	 *            the actual connection bean instance
	 */
	public ImapSelectedMailboxBean(ArrayList sequenceIds, ArrayList deletedIds,
			ArrayList cachedRecentIds, boolean isRecent,
			ImapMailboxBean mailboxBean, ImapConnectionBean connectionBean) {
		this.cachedSequenceIds = sequenceIds;
		this.cachedDeletedIds = deletedIds;
		this.cachedRecentIds = cachedRecentIds;
		this.isRecentConnection = isRecent;
		this.mailboxBean = mailboxBean;
		this.connectionBean = connectionBean;
	}

	/**
	 * Fetches a list of {@link ImapMessageBean}s, specified by given string
	 * set (e.g. "1,2", "1:3" or "1:*"). The items of the message set are
	 * processed in the given order.
	 * 
	 * @param messageSet
	 *            message set parameter (e.g. 2:3, 2:*, 1,2,..)
	 * @param uniqueIDs
	 *            if true, use unique IDs otherwise sequential
	 * @param forExpunge
	 *            if true, only messages marked as deleted are returned
	 * @return list of found {@link ImapMessageBean}s; can be empty
	 * @throws Exception
	 */
	public ArrayList fetchMessageBeans(String messageSet, boolean uniqueIDs,
			boolean forExpunge) throws Exception {
		// The cached sequence list is kept in ascending UID order, and zero-based position i holds
		// sequence number i+1. Both lookups below rely on this.
		synchronized (mailboxSyncer) {
			ArrayList messageBeans = new ArrayList();

			if (messageSet != null) {
				int sequenceIdsLen = cachedSequenceIds.size();
				long maxIndex = -1;

				if (sequenceIdsLen > 0)
					maxIndex = ((Long) Collections.max(cachedSequenceIds))
							.longValue();

				// In sequence mode an empty mailbox has no valid number, so any set is rejected
				// before parsing.
				if (!uniqueIDs && sequenceIdsLen == 0)
					throw new ImapBadException("Invalid messageset");

				StringTokenizer colonList = new StringTokenizer(messageSet, ",");
				while (colonList.hasMoreElements()) {
					String idRange = (String) colonList.nextElement();
					// try to split idRange, e.g. 10:20, 1:*, * : 30, * : *
					if (idRange.indexOf(":") != -1) {
						String[] tokens = idRange.split(":");

						// process start of range
						long low = 1;
						// "*" means the highest UID in UID mode and the message count in sequence
						// mode. In UID mode with an empty list, low stays 1 and high stays
						// Long.MAX_VALUE, and the loop then has nothing to match.
						if (tokens[0].equals("*")) {
							if (uniqueIDs) {
								if (sequenceIdsLen > 0)
									low = maxIndex;
							} else {
								low = sequenceIdsLen;
							}
						} else {
							low = Long.parseLong(tokens[0]);
						}

						// do the same for last part of range
						long high = Long.MAX_VALUE;
						if (tokens[1].equals("*")) {
							if (uniqueIDs) {
								if (sequenceIdsLen > 0)
									high = ((Long) Collections
											.max(cachedSequenceIds))
											.longValue();
							} else {
								high = sequenceIdsLen;
							}
						} else {
							high = Long.parseLong(tokens[1]);
						}

						// swap start and end if start is greater than end
						if (low > high) {
							long tmpIndex = low;
							low = high;
							high = tmpIndex;
						}

						if (logger.isInfoEnabled())
							logger.info("IMAP #"
									+ connectionBean.getConnectionId()
									+ " Fetch from " + low + " to " + high
									+ " for uniqueIds=" + uniqueIDs
									+ "; cachedSequenceIds.size()="
									+ sequenceIdsLen);

						// In sequence mode a number above the current count is rejected, while
						// unknown UIDs are just skipped.
						if (!uniqueIDs && high > sequenceIdsLen)
							throw new ImapBadException("Invalid messageset");

						if (uniqueIDs) {
							for (int i = 0; i < sequenceIdsLen; i++) {
								long uid = ((Long) cachedSequenceIds.get(i))
										.longValue();
								if (uid >= low && uid <= high) {
									if (!forExpunge
											|| cachedDeletedIds
													.contains(cachedSequenceIds
															.get(i))) {
										messageBeans.add(mailboxBean
												.getMessageBean((Long) cachedSequenceIds
														.get(i)));
									}
								}
								// Because the list is ascending, nothing after the first UID above
								// high can match.
								if (uid > high)
									break;
							}
						} else {
							// x is zero-based. With 5 messages, "3:*" gives low 3, high 5 and x =
							// 2, 3, 4, which are sequence numbers 3 to 5. A low of 0 starts x at
							// -1 and ends the loop at once.
							for (long x = low - 1; x < high && x != -1
									&& x <= (long) sequenceIdsLen; x++) {
								if (!forExpunge
										|| cachedDeletedIds
												.contains(cachedSequenceIds
														.get((int) x))) {
									messageBeans
											.add(mailboxBean
													.getMessageBean((Long) cachedSequenceIds
															.get((int) x)));
								}
							}
						}
					} else {
						// not a range, return just the single message
						Long index = null;
						if (idRange.equals("*")) {
							if (uniqueIDs) {
								if (sequenceIdsLen > 0)
									index = (Long) Collections
											.max(cachedSequenceIds);
							} else {
								index = new Long(sequenceIdsLen);
							}
						} else {
							index = new Long(idRange);
						}

						if (!uniqueIDs && index != null && index > sequenceIdsLen)
							throw new ImapBadException("Invalid messageset");

						// A UID that is not in the sequence list is skipped without error.
						if (uniqueIDs) {
							if (index != null
									&& cachedSequenceIds.indexOf(index) != -1) {
								if (!forExpunge
										|| cachedDeletedIds.contains(index)) {
									messageBeans.add(mailboxBean
											.getMessageBean(index));
								}
							}
						} else {
							// Sequence numbers are one-based, hence the -1.
							Long uid = (Long) cachedSequenceIds.get(index
									.intValue() - 1);
							if (!forExpunge || cachedDeletedIds.contains(uid)) {
								messageBeans.add(mailboxBean
										.getMessageBean(uid));
							}
						}
					}
				}
			}
			return messageBeans;
		}
	}

	/**
	 * Handles new messages of other connections (must be called for
	 * updating cache etc.).
	 * 
	 * @param messageBeans
	 *            list of new {@link ImapMessageBean}s
	 * @throws Exception
	 */
	public void addMessages(ArrayList messageBeans) throws Exception {
		synchronized (mailboxSyncer) {
			int len = messageBeans.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					ImapMessageBean messageBean = (ImapMessageBean) messageBeans
							.get(i);
					// add to newMessages-list so we can add this message later
					// in getStatusResponse().
					Long uniqueId = messageBean.getUniqueId();
					// Foreign messages are only queued here. They enter the sequence list in
					// getStatusResponse, so sequence numbers the client already knows do not shift
					// between status responses.
					if (!newMessages.contains(uniqueId)) {
						newMessages.add(uniqueId);
						if (logger.isDebugEnabled())
							logger.debug("IMAP #"
									+ connectionBean.getConnectionId()
									+ " Add foreign message '" + uniqueId
									+ "', cachedSequenceIds.size()="
									+ cachedSequenceIds.size());
					}
					if (isRecentConnection && messageBean.getIsRecent()
							&& !cachedRecentIds.contains(uniqueId)) {
						cachedRecentIds.add(uniqueId);
					}
					// A new UID must be above every UID in the sequence list, or the ascending
					// order that fetchMessageBeans relies on would break. If it is not, the
					// connection is closed.
					if (cachedSequenceIds.size() > 0) {
						Long max = (Long) Collections.max(cachedSequenceIds);
						if (uniqueId < max.longValue()) {
							logger.error("IMAP #"
									+ connectionBean.getConnectionId()
									+ " UID '" + uniqueId.longValue()
									+ "' is smaller than highest UID ('"
									+ max.longValue()
									+ "') in sequence list");
							// workaround, close connection in such case....
							connectionBean.getCommunicationHelper().close();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles new messages of this connection (must be called for updating
	 * cache etc.). Unlike {@link #addMessages(ArrayList)} the messages are
	 * added to the sequence list and the mailbox bean right away.
	 * 
	 * @param messageBeans the list of new {@link ImapMessageBean}s
	 * @throws Exception
	 */
	public void addMyMessages(ArrayList messageBeans) throws Exception {
		synchronized (mailboxSyncer) {
			int len = messageBeans.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					ImapMessageBean messageBean = (ImapMessageBean) messageBeans
							.get(i);
					Long uniqueId = messageBean.getUniqueId();
					// Also queued in newMessages so the next status response reports it.
					if (!newMessages.contains(uniqueId)) {
						newMessages.add(uniqueId);
					}
					// Checked before the UID is appended below, since afterwards the maximum could
					// be the UID itself.
					if (cachedSequenceIds.size() > 0) {
						Long max = (Long) Collections.max(cachedSequenceIds);
						if (uniqueId < max.longValue()) {
							logger.error("IMAP #"
									+ connectionBean.getConnectionId()
									+ " UID '" + uniqueId.longValue()
									+ "' is smaller than highest UID ('"
									+ max.longValue()
									+ "') in sequence list (MY)");
							// workaround, close connection in such case....
							connectionBean.getCommunicationHelper().close();
						}
					}
					// add the own message to the sequence list immediately
					if (!cachedSequenceIds.contains(uniqueId)) {
						cachedSequenceIds.add(uniqueId);
					}
					if (isRecentConnection && messageBean.getIsRecent()
							&& !cachedRecentIds.contains(uniqueId)) {
						cachedRecentIds.add(uniqueId);
					}
					// add ImapMessageBean to selectedMailbox for getStatus-Op.
					mailboxBean.addMessageBean(messageBean);
				}
			}
		}
	}

	/**
	 * Handles updated messages of other connections (must be called
	 * for updating cache etc.). Note: Must be directly called after each event
	 * from a IMAP command for keeping this cache upToDate.
	 * 
	 * @param messageBeans
	 *            the list of updated messages
	 * @throws Exception
	 */
	public void updateMessages(ArrayList messageBeans) throws Exception {
		synchronized (mailboxSyncer) {
			int len = messageBeans.size();
			// collects the UIDs of messages that are expunged meanwhile
			ArrayList expungedList = new ArrayList();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					ImapMessageBean messageBean = (ImapMessageBean) messageBeans
							.get(i);
					Long uniqueId = messageBean.getUniqueId();
					// Beans marked as expunged are collected and handed to expungeMessages after
					// the loop, so they go to the expunge queue instead of the update queue.
					if (!messageBean.getIsExpunged()) {
						// Only messages the client already knows by sequence number are queued.
						// Pending new or expunged messages are reported by those responses
						// instead, and each UID is queued at most once.
						if (cachedSequenceIds.contains(uniqueId)
								&& !newMessages.contains(uniqueId)
								&& !updatedMessages.contains(uniqueId)
								&& !expungedMessages.contains(uniqueId)) {
							if (logger.isDebugEnabled())
								logger.debug("IMAP #"
										+ connectionBean.getConnectionId()
										+ " Update message with UID '"
										+ uniqueId.longValue() + "' (isSeen: "
										+ messageBean.getIsSeen()
										+ ") in other cache");
							// remember the update for sending it to the
							// client by getStatus.
							updatedMessages.add(uniqueId);
						}
					} else {
						// add current UID to list so we can remove it later.
						expungedList.add(uniqueId);
					}
				}

				// now expunge the collected UIDs
				if (expungedList != null && expungedList.size() > 0)
					expungeMessages(expungedList);
			}
		}
	}

	/**
	 * Handles updated messages of this connection (must be called for
	 * updating cache etc.). Note: Must be directly called after each event from
	 * a IMAP command for keeping this cache upToDate. Unlike updateMessages,
	 * the update is not recorded if silent is set, and the deleted flag is
	 * maintained in the list of deleted IDs.
	 * 
	 * @param messageBeans
	 *            list of updated {@link ImapMessageBean}s
	 * @param hasDeletedFlag
	 *            if true the deleted flag is affected
	 * @param removeFlags
	 *            if true remove the deleted flag otherwise add it
	 * @param silent
	 *            if true don't set the updated flag
	 * @throws Exception
	 */
	public void updateMyMessages(ArrayList messageBeans, boolean hasDeletedFlag,
			boolean removeFlags, boolean silent) throws Exception {
		synchronized (mailboxSyncer) {
			ArrayList expungedList = new ArrayList();
			int len = messageBeans.size();
			for (int i = 0; i < len; i++) {
				ImapMessageBean messageBean = (ImapMessageBean) messageBeans
						.get(i);
				Long uniqueId = messageBean.getUniqueId();
				if (!messageBean.getIsExpunged()) {
					// With silent set no FETCH is queued, but the deleted-flag bookkeeping below
					// still runs.
					if (!silent) {
						if (!updatedMessages.contains(uniqueId)
								&& !expungedMessages.contains(uniqueId)) {
							if (logger.isDebugEnabled())
								logger.debug("IMAP #"
										+ connectionBean.getConnectionId()
										+ " Update message with UID '"
										+ uniqueId.longValue() + "' (isSeen: "
										+ messageBean.getIsSeen()
										+ ") in my cache");
							// just add it for flag updates
							updatedMessages.add(uniqueId);
						}
					}
					// remove the item from cachedDeletedIds if the deleted flag
					// is removed, else add this current item to
					// cachedDeletedIds so it can be expunged later
					if (hasDeletedFlag) {
						// cachedDeletedIds decides what fetchMessageBeans returns when called for
						// expunge.
						if (removeFlags) {
							cachedDeletedIds.remove(uniqueId);
						} else if (!cachedDeletedIds.contains(uniqueId)) {
							cachedDeletedIds.add(uniqueId);
						}
					}

				} else {
					expungedList.add(uniqueId);
				}
			}
			if (expungedList != null && expungedList.size() > 0) {
				expungeMyMessages(expungedList);
			}
		}
	}

	/**
	 * Handles expunged messages of other connections (must be called
	 * for updating cache etc.). Each UID is added to the expunged list only
	 * once, and only if it is not a pending new message.
	 * 
	 * @param messageUniqueIds
	 *            list of the unique IDs of expunged {@link ImapMessageBean}s
	 */
	public void expungeMessages(ArrayList messageUniqueIds) {
		synchronized (mailboxSyncer) {
			int len = messageUniqueIds.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					Long uniqueId = (Long) messageUniqueIds.get(i);
					if (logger.isDebugEnabled()) {
						logger.debug("IMAP #" + connectionBean.getConnectionId()
								+ " Expunge message with UID '"
								+ uniqueId.longValue() + "' from cache");
					}
					// A UID is queued for EXPUNGE only if it is in the sequence list the client
					// has seen. One still pending as new is dropped, so it is never announced.
					// UIDs in neither list are ignored.
					if (!expungedMessages.contains(uniqueId)) {
						// a pending new message is just dropped from the new
						// messages list and the sequence list
						if (newMessages.contains(uniqueId)) {
							newMessages.remove(uniqueId);
							cachedSequenceIds.remove(uniqueId);
						} else if (cachedSequenceIds.contains(uniqueId)) {
							expungedMessages.add(uniqueId);
						}
					}
					// A pending flag update for an expunged message is discarded.
					if (updatedMessages.contains(uniqueId))
						updatedMessages.remove(uniqueId);
					if (isRecentConnection && cachedRecentIds.contains(uniqueId)) {
						cachedRecentIds.remove(uniqueId);
					}
				}
			}
		}
	}

	/**
	 * Handles expunged messages of this connection (must be called for
	 * updating cache etc.). The new messages list is left untouched.
	 * 
	 * @param messageUniqueIds
	 *            list of the unique IDs of expunged {@link ImapMessageBean}s
	 */
	public void expungeMyMessages(ArrayList messageUniqueIds) {
		synchronized (mailboxSyncer) {
			int len = messageUniqueIds.size();
			for (int i = 0; i < len; i++) {
				Long uniqueId = (Long) messageUniqueIds.get(i);
				if (logger.isDebugEnabled()) {
					logger.debug("IMAP #" + connectionBean.getConnectionId()
							+ " Expunge message with UID '"
							+ uniqueId.longValue() + "' from my cache");
				}
				// build expunged list, but don't consider if message is in new
				// list
				if (!expungedMessages.contains(uniqueId))
					expungedMessages.add(uniqueId);
				// Unlike expungeMessages, the UID above is queued without checking the sequence
				// list or the new list.
				if (updatedMessages.contains(uniqueId))
					updatedMessages.remove(uniqueId);
				if (cachedDeletedIds.contains(uniqueId))
					cachedDeletedIds.remove(uniqueId);
				if (isRecentConnection && cachedRecentIds.contains(uniqueId)) {
					cachedRecentIds.remove(uniqueId);
				}
			}
		}
	}

	/**
	 * Gets the index of message identified by given unique ID.
	 * 
	 * @param uniqueId
	 *            the unique ID of the message
	 * @return the message's sequence ID
	 */
	public int getIndexFromUniqueId(Long uniqueId) {
		synchronized (mailboxSyncer) {
			// indexOf yields -1 for an unknown UID, so this returns 0 in that case.
			return cachedSequenceIds.indexOf(uniqueId) + 1;
		}
	}

	/**
	 * Gets the actual selected mailbox bean instance.
	 * 
	 * @return the actual selected mailbox bean instance
	 */
	public ImapMailboxBean getMailboxBean() {
		return mailboxBean;
	}

	/**
	 * Gets the mailbox status. This implementation is synced with the
	 * other cache operations.
	 * 
	 * @return the mailbox status bean
	 * @throws Exception
	 */
	public ImapMailboxStatusBean getMailboxStatus() throws Exception {
		synchronized (mailboxSyncer) {
			return mailboxBean.getMailboxStatus(cachedSequenceIds,
					connectionBean, isRecentConnection);
		}
	}

	/**
	 * Sets the actual selected mailbox bean instance.
	 * 
	 * @param mailboxBean
	 *            the actual selected mailbox bean instance
	 */
	public void setMailboxBean(ImapMailboxBean mailboxBean) {
		this.mailboxBean = mailboxBean;
	}

	/**
	 * Gets whether mailbox is read only.
	 * 
	 * @return true if mailbox is read only
	 */
	public boolean isSelectedReadOnly() {
		return selectedReadOnly;
	}

	/**
	 * Sets whether mailbox is read only.
	 * 
	 * @param selectedReadOnly
	 *            true if mailbox is read only
	 */
	public void setSelectedReadOnly(boolean selectedReadOnly) {
		this.selectedReadOnly = selectedReadOnly;
	}

	/**
	 * Gets whether this mailbox is selected for a recent connection.
	 * 
	 * @return true if this is a recent connection
	 */
	public boolean isRecentConnection() {
		return isRecentConnection;
	}

	/**
	 * Gets the cached mailbox sequence IDs.
	 * 
	 * @return the list of cached sequence IDs
	 */
	public ArrayList getCachedSequenceIds() {
		// Returns the internal list itself, not a copy, so changes made by the caller change this
		// cache.
		return cachedSequenceIds;
	}

	/**
	 * Gets an array list that contains the mailbox message IDs, marked for
	 * deletion.
	 * 
	 * @return list of deleted message IDs
	 */
	public ArrayList getCachedDeletedIds() {
		return cachedDeletedIds;
	}

	/**
	 * Gets an array-list that contains the mailbox message IDs for
	 * recent flagged messages.
	 * 
	 * @return the list of recent IDs
	 */
	public ArrayList getCachedRecentIds() {
		return cachedRecentIds;
	}

	/**
	 * Gets the untagged status output of pending changes.
	 * 
	 * @param withUID
	 *            whether to include the UID in FETCH responses
	 * @return the status response as string
	 * @throws Exception
	 */
	public String getStatusResponse(boolean withUID) throws Exception {
		// Order matters here. The expunge part runs first and removes UIDs from the sequence list,
		// so the sequence numbers in the FETCH lines after it are already shifted. EXISTS is
		// computed before the new UIDs are appended below.
		synchronized (mailboxSyncer) {
			StringBuffer response = new StringBuffer();
			response.append(buildExpungeResponse());
			newMessages.removeAll(expungedMessages);
			response.append(buildFetchResponse(withUID));
			response.append(buildExistsResponse());
			response.append(buildRecentResponse());
			int nmLen = newMessages.size();
			if (nmLen > 0) {
				// sort ids and then add new ids to the sequence list
				Collections.sort(newMessages);
				for (int i = 0; i < nmLen; i++) {
					Long uid = (Long) newMessages.get(i);
					if (!cachedSequenceIds.contains(uid))
						cachedSequenceIds.add(uid);
					// A new message that is already marked deleted goes into cachedDeletedIds, so
					// a later expunge selects it.
					if (mailboxBean.getMessageBean(uid).getIsDeleted())
						if (!cachedDeletedIds.contains(uid))
							cachedDeletedIds.add(uid);
				}
				Collections.sort(cachedSequenceIds);
			}
			// the pending changes have been reported
			updatedMessages.clear();
			newMessages.clear();
			expungedMessages.clear();
			return response.toString();
		}
	}

	/**
	 * Builds the status response without expunged UIDs; the expunged list
	 * is kept.
	 * 
	 * @param withUID
	 *            whether to include the UID in FETCH responses
	 * @return the status response as string
	 * @throws Exception
	 */
	public String getStatusWOExpungedResponse(boolean withUID)
			throws Exception {
		// Like getStatusResponse, but expungedMessages stays queued, so its EXPUNGE lines are left
		// for a later call. The sequence list still holds those UIDs, so EXISTS counts them.
		synchronized (mailboxSyncer) {
			StringBuffer response = new StringBuffer();
			response.append(buildFetchResponse(withUID));
			response.append(buildExistsResponse());
			response.append(buildRecentResponse());
			int nmLen = newMessages.size();
			if (nmLen > 0) {
				// sort ids and then add new ids to the sequence list
				Collections.sort(newMessages);
				for (int i = 0; i < nmLen; i++) {
					Long uid = (Long) newMessages.get(i);
					if (!cachedSequenceIds.contains(uid))
						cachedSequenceIds.add(uid);
					if (mailboxBean.getMessageBean(uid).getIsDeleted())
						if (!cachedDeletedIds.contains(uid))
							cachedDeletedIds.add(uid);
				}
				Collections.sort(cachedSequenceIds);
			}
			updatedMessages.clear();
			newMessages.clear();
			return response.toString();
		}
	}

	/**
	 * Builds the expunge part of a status response.
	 * 
	 * @return the part of status response
	 */
	private StringBuffer buildExpungeResponse() {
		StringBuffer response = new StringBuffer();

		if (expungedMessages != null && expungedMessages.size() > 0) {
			int len = expungedMessages.size();
			for (int i = 0; i < len; i++) {
				Long uniqueId = (Long) expungedMessages.get(i);
				response.append("* ");
				// The index is taken before the UID is removed. Each removal shifts later numbers
				// down, which matches how the client applies EXPUNGE lines in order. Example: list
				// [10, 20, 30] with expunged [10, 30] gives "* 1 EXPUNGE" and then "* 2 EXPUNGE".
				response.append(cachedSequenceIds.indexOf(uniqueId) + 1);
				response.append(" EXPUNGE\r\n");
				cachedSequenceIds.remove(uniqueId);
				cachedDeletedIds.remove(uniqueId);
			}
		}

		return response;
	}

	/**
	 * Builds the fetch part of a status response.
	 * 
	 * @param withUID
	 *            whether to include the UID
	 * @return the part of status response
	 * @throws Exception
	 */
	private StringBuffer buildFetchResponse(boolean withUID)
			throws Exception {
		StringBuffer response = new StringBuffer();
		if (updatedMessages != null && updatedMessages.size() > 0) {
			int len = updatedMessages.size();
			for (int i = 0; i < len; i++) {
				Long uniqueId = (Long) updatedMessages.get(i);
				ImapMessageBean messageBean = mailboxBean
						.getMessageBean(uniqueId);

				response.append("* ");
				response.append(cachedSequenceIds.indexOf(uniqueId) + 1);
				response.append(" FETCH (");
				if (withUID) {
					response.append("UID ");
					response.append(uniqueId.longValue());
					response.append(" ");
				}
				response.append("FLAGS (");
				response.append(messageBean.getFlags(connectionBean));
				response.append("))\r\n");
				// Keeps cachedDeletedIds in line with the deleted flag, so a later expunge selects
				// only flagged messages.
				if (messageBean.getIsDeleted()) {
					if (!cachedDeletedIds.contains(uniqueId))
						cachedDeletedIds.add(uniqueId);
				} else {
					cachedDeletedIds.remove(uniqueId);
				}
			}
		}

		return response;
	}

	/**
	 * Builds the exists part of a status response.
	 * 
	 * @return the part of status response
	 */
	private StringBuffer buildExistsResponse() {
		StringBuffer response = new StringBuffer();
		int newLen = newMessages.size();
		if (newLen > 0) {
			// EXISTS counts the current list plus pending UIDs not yet in it. Own messages were
			// already appended in addMyMessages, so they are not counted twice. Example: 5 UIDs in
			// the list and 3 pending, one of them own, gives "* 7 EXISTS".
			int exists = cachedSequenceIds.size();

			// add only "really new" messages
			for (int i = 0; i < newLen; i++) {
				if (!cachedSequenceIds.contains(newMessages.get(i)))
					exists++;
			}

			response.append("* ");
			response.append(exists);
			response.append(" EXISTS\r\n");
		}

		// report the recent count if messages were added or expunged
		if (isRecentConnection && ((newLen > 0) || (expungedMessages.size() > 0))) {
			response.append("* ");
			response.append(cachedRecentIds.size());
			response.append(" RECENT\r\n");
		}

		return response;
	}

	/**
	 * Builds the recent part of a status response; currently always empty.
	 * 
	 * @return the part of status response
	 */
	private StringBuffer buildRecentResponse() {
		StringBuffer response = new StringBuffer();

		return response;
	}

	/**
	 * Loads the class of the given name.
	 * 
	 * @param className
	 *            the class name
	 * @return the loaded class
	 */
	static Class loadClass(String className) {
		// A missing class is rethrown as NoClassDefFoundError, so the static initializer needs no
		// checked exception.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
