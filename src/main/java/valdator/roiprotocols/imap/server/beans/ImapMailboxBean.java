package valdator.roiprotocols.imap.server.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Holds the message beans of one mailbox, keyed by IMAP UID. Every access to that table goes
 * through mailboxSyncer, so only one thread works on the mailbox at a time.
 */
public class ImapMailboxBean implements Serializable {

	private Long id = null;
	private String name = null;
	private boolean isReadOnly = false;

	/**
	 * Diese Collection beinhaltet alle im aktuellen Postfach
	 * verbliebenen IMAPMessageBeans.
	 */
	private Hashtable messageBeans = new Hashtable();

	/**
	 * Dieser Zähler wird für das GenericCache benötigt, in welchen
	 * die geloeschten Messages uebernommen werden. So kann sichergestellt
	 * werden, dass auch nach 30 Minuten Inaktivität noch ein
	 * expunge Befehl erfolgen kann!
	 */
	private long gcExpungedIndex = 0;

	/**
	 * Dieses Objekt wird zum Syncen des EINEN Postfaches herangezogen,
	 * sodass immer nur ein Thread auf die Inhalte dieses Postfaches zugreifen kann.
	 */
	private Object mailboxSyncer = new Object[0];

	/**
	 * Logger dieser Klasse.
	 */
	private static Logger logger = Logger.getLogger(ImapMailboxBean.class);
	/**
	 * Serielle Version.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * The index picks the GenericCache named "IMAPExpunged_" plus the index. Mailbox beans built
	 * with the same index share one cache of expunged messages.
	 */
	public ImapMailboxBean(long genericCacheIndex) {
		this.gcExpungedIndex = genericCacheIndex;
	}

	/**
	 * Diese Methode dient dem hinzufügen einer MessageBean.
	 */
	public void addMessageBean(ImapMessageBean messageBean) {
		// Um doppelte Objekte zu verhindern wird der Synchronized-Block um den Code gesetzt.
		synchronized (this.mailboxSyncer) {
			// A UID that is already present is ignored, so the first bean wins. Flag changes must
			// go through updateMessageBean.
			Long uniqueId = messageBean.getUniqueId();
			if (!this.messageBeans.containsKey(uniqueId)) {
				this.messageBeans.put(uniqueId, messageBean);
			}
		}
	}

	/**
	 * Diese Methode dient dem aktualisieren einer MessageBean.
	 */
	public void updateMessageBean(ImapMessageBean messageBean)
	throws Exception {
		synchronized (this.mailboxSyncer) {
			// The lookup also finds expunged beans in the cache, so their flags can still be
			// updated. Calling getMessageBean inside this lock works because Java monitors are
			// reentrant.
			ImapMessageBean updateMessageBean = this.getMessageBean(messageBean.getUniqueId());
			if (updateMessageBean != null) {
				// Update der Properties der Message!
				updateMessageBean.update(messageBean);
			} else {
				if (ImapMailboxBean.logger.isDebugEnabled()) {
					StringBuffer sb = new StringBuffer();
					ImapMailboxBean.logger.debug(sb.append("IMAP #? MessageBean (uid=").append(messageBean.getUniqueId()
							.longValue()).append(") is not available for update!").toString());
				}
			}
		}
	}

	/**
	 * Diese Methode dient dem löschen (Markieren auf Expunged)
	 * einer MessageBean.
	 */
	public void deleteMessageBean(Long uniqueId) {
		synchronized (this.mailboxSyncer) {
			// A UID that is already expunged is found in the cache and stored there again. The
			// remove below then does nothing.
			ImapMessageBean messageBean = this.getMessageBean(uniqueId);
			if (messageBean != null) {
				messageBean.setIsExpunged(true);
				// Erstellen einer Referenz auf die GenericCache-Implementation
				// der Expunged IMAP Messages!
				GenericCache gc = GenericCache.getInstance(new StringBuffer().append("IMAPExpunged_").append(
						this.gcExpungedIndex).toString(), 1000, 10000, 1860000);
				// Löschen der Message an der Mailbox - Übertragung der Message an den GenericCache.
				gc.put(uniqueId, messageBean);
				// After removal the UID no longer appears in select or STATUS, but getMessageBean
				// still returns the bean from the cache with isExpunged set.
				this.messageBeans.remove(uniqueId);
			}
		}
	}

	/**
	 * Diese Methode liefert das Objekt der MessageBean mit der angegebenen UID.
	 */
	public ImapMessageBean getMessageBean(Long uniqueId) {
		synchronized (this.mailboxSyncer) {
			// Returns null only when the UID is neither in the mailbox nor in the expunged cache.
			if (this.messageBeans.containsKey(uniqueId)) {
				return (ImapMessageBean) this.messageBeans.get(uniqueId);
			} else {
				// Prüfe, ob eine MessageBean in der Liste der gelöschten
				// Messages vorhanden ist ...
				// 
				// Erstellen einer Referenz auf die GenericCache-Implementation
				// der Expunged IMAP Messages!
				GenericCache gc = GenericCache.getInstance(new StringBuffer().append("IMAPExpunged_").append(
						this.gcExpungedIndex).toString(), 1000, 10000, 1860000);
				return (ImapMessageBean) gc.get(uniqueId);
			}
		}
	}

	/**
	 * Diese Methode liefert das Mailbox Objekt.
	 */
	public FolderObjectClientBean getMailboxObject(SessionController sessionController)
	throws Exception {
		// Uses the id set through setId; the constructor does not set it.
		return (FolderObjectClientBean) sessionController.getGlobalObjectById(this.id);
	}

	/**
	 * Diese Methode liefert ein MailboxBean Objekt zurück, welches
	 * als Select Notification für eine Verbindung dient.
	 */
	public ImapSelectedMailboxBean select(ImapConnectionBean connectionBean, boolean isRecentConnection) {
		synchronized (this.mailboxSyncer) {
			// The UIDs are copied and sorted under the lock, so list positions give the message
			// sequence numbers. UIDs 12, 3 and 7 become 3, 7, 12.
			ArrayList uidList = Collections.list(this.messageBeans.keys());
			Collections.sort(uidList);

			// Die deletedUidList initialisieren
			ArrayList deletedUidList = new ArrayList();
			// Die recentUidList initialisieren
			ArrayList recentUidList = new ArrayList();

			// Jetzt werden ALLE Message Beans auf ihre gelöschten
			// Einträge hin überprüft und die UID der gelöschten Messages
			// der deletedUidList beigefügt.
			int len = uidList.size();
			for (int i = 0; i < len; i++) {
				Long uid = (Long) uidList.get(i);
				ImapMessageBean messageBean = (ImapMessageBean) this.messageBeans.get(uid);
				if (messageBean.getIsDeleted()) {
					deletedUidList.add(uid);
				}
				// Nur bei einer Recent Verbindung werden die RECENT Messages gesammelt
				if (isRecentConnection) {
					if (messageBean.getIsRecent()) {
						recentUidList.add(uid);
					}
				}
			}

			return new ImapSelectedMailboxBean(uidList, deletedUidList, recentUidList,
					isRecentConnection, this, connectionBean);
		}
	}

	/**
	 * Diese Methode liefert alle nötigen Informationen zum Liefern eines "IMAP STATUS"
	 * Befehls!
	 */
	public ImapMailboxStatusBean getMailboxStatus(ImapConnectionBean connectionBean)
	throws Exception {
		// Ermitteln der ConnectionID, welche den RECENT Zugriff auf die
		// Mailbox hat.
		long recentConnectionId = connectionBean.getImapSession().getRecentConnectionId(this.id);
		boolean doCountRecent = false;
		// -1 means no connection holds recent access yet, so this connection counts recent
		// messages as well.
		if (recentConnectionId == -1) {
			// Es wurde bisher noch keine ConnectionID zugeordnet, welche
			// den RECENT Zugriff erhalten sollte
			doCountRecent = true;
		} else {
			if (recentConnectionId == connectionBean.getConnectionId()) {
				// Die ConnectionID ist die der aktuellen Verbindung, also werden sämtliche
				// RECENT Informationen zurückgeliefert ...
				doCountRecent = true;
			}
		}
		// A null list makes the overload count all UIDs currently in the mailbox.
		return this.getMailboxStatus(null, connectionBean, doCountRecent);
	}

	/**
	 * Diese Methode ermittelt die Informationen des IMAP Status für
	 * ein bestimmtes Postfach anhand der übergebenen Parameter.
	 */
	public ImapMailboxStatusBean getMailboxStatus(ArrayList uidList, ImapConnectionBean connectionBean,
			boolean doCountRecent)
	throws Exception {
		// Erstellen der MailboxStatus Bean für den IMAP STATUS Befehl
		ImapMailboxStatusBean statusBean = null;

		synchronized (this.mailboxSyncer) {
			statusBean = new ImapMailboxStatusBean();

			// A passed list is used in the order given, and that order decides firstUnseenID.
			if (uidList == null) { // keine Liste gesetzt ==> alle UIDs verwenden!
				uidList = Collections.list(this.messageBeans.keys());
				Collections.sort(uidList);
			}

			// Aktuelle Id ...
			statusBean.setMailboxId(this.id.longValue());

			// Zähler Messages ...
			int mailCount = uidList.size();
			statusBean.setMailCount(mailCount);

			// nächste UID ermitteln ...
			long nextUID = 0;
			// The next UID is the highest UID plus one: UIDs 3, 7 and 12 give 13. An empty list
			// leaves 0.
			if (mailCount > 0) {
				nextUID = ((Long) Collections.max(uidList)).longValue();
				nextUID++;
			}
			statusBean.setNextUID(nextUID);

			// Unseen Flag-Count
			int unseenCount = 0;
			int recentCount = 0;
			boolean foundFirstUnseenUID = false;
			int uidLen = uidList.size();
			for (int i = 0; i < uidLen; i++) {
				Long uid = (Long) uidList.get(i);
				ImapMessageBean messageBean = this.getMessageBean(uid);
				if (!messageBean.getIsSeen()) {
					unseenCount++;
					if (!foundFirstUnseenUID) {
						// This is the 1-based position in the list, not the UID. For UIDs 3, 7 and
						// 12 with only 7 unseen it is 2. If every message is seen it stays 0.
						statusBean.setFirstUnseenID(i + 1);
						foundFirstUnseenUID = true;
					}
				}
				if (doCountRecent) {
					if (messageBean.getIsRecent()) {
						recentCount++;
					}
				}
			}
			statusBean.setUnseenCount(unseenCount);
			statusBean.setRecentCount(recentCount);
		}
		return statusBean;
	}

	/**
	 * Getter-/Setter-Methoden für Properties der Klasse ImapMailboxBean.
	 */
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the table itself, not a copy.
	 */
	public Hashtable getMessageBeans() {
		return this.messageBeans;
	}

	public void setMessageBeans(Hashtable messageBeans) {
		this.messageBeans = messageBeans;
	}

	public boolean getIsReadOnly() {
		return this.isReadOnly;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/*
	 * Utility method to load the Class of a String.
	 */
	static Class class$(String className) {
		// Try to initialize and load the class ...
		try {
			return Class.forName(className);
		}
		// If it is not possible to load this class, we are going to throw a NoClassDefFoundError ...
		catch (ClassNotFoundException e) {
			// A missing class becomes a NoClassDefFoundError, so callers need not handle the
			// checked ClassNotFoundException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
