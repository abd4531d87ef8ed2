package valdator.roiprotocols.imap.server.beans;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Flags and dates of one message in an IMAP mailbox. uniqueId is its IMAP UID, and objectId refers
 * to the stored mail object.
 */
public class ImapMessageBean implements Serializable {

	/**
	 * Die (IMAP) UID der Message.
	 */
	private Long uniqueId = null;
	/**
	 * Die Object ID des MailObjects.
	 */
	private Long objectId = null;

	private long internalDate = 0;
	/**
	 * Ist kein rfc822Date angegeben, wird das internalDate verwendet.
	 */
	private long rfc822Date = 0;

	/**
	 * These defaults never reach callers, because the constructor sets every flag.
	 */
	private boolean isAnswered = true;
	private boolean isFlagged = true;
	private boolean isDeleted = true;
	private boolean isSeen = true;
	private boolean isDraft = true;
	/**
	 * Das Flag recent zeigt an, ob es sich hierbei um eine
	 * neue Message handelt.
	 */
	private boolean isRecent = true;
	/**
	 * Das Flag zeigt an, ob diese Message aus dem Postfach
	 * geloescht wurde.
	 */
	private boolean isExpunged = false;

	/**
	 * Die Synchronisierung soll beim Update der MessageBean eingesetzt werden.
	 */
	public Object messageSyncer = new Object[0];

	/**
	 * Serielle Version.
	 */
	private static final long serialVersionUID = 1;

	public ImapMessageBean(Long uniqueId, Long objectId, long internalDate, long rfc822Date, boolean isAnswered,
			boolean isFlagged, boolean isDeleted, boolean isSeen, boolean isDraft, boolean isRecent) {
		this.uniqueId = uniqueId;
		this.objectId = objectId;
		this.internalDate = internalDate;
		// A date of 0 or below counts as missing. With rfc822Date 0 and internalDate 1000, both
		// fields end up as 1000.
		if (rfc822Date > 0) {
			this.rfc822Date = rfc822Date;
		} else {
			this.rfc822Date = internalDate;
		}
		this.isAnswered = isAnswered;
		this.isFlagged = isFlagged;
		this.isDeleted = isDeleted;
		this.isSeen = isSeen;
		this.isDraft = isDraft;
		this.isRecent = isRecent;
		// A new bean always starts as not expunged; only setIsExpunged changes that.
		this.isExpunged = false;
	}

	/**
	 * Copies dates and flags only; uniqueId, objectId and isExpunged stay as they are. The source
	 * bean comes from the constructor, so its rfc822Date already has the fallback applied.
	 */
	public void update(ImapMessageBean newMessageBean)
	throws Exception {
		// Um konkurrierende Zugriffe beim updaten zu verhindern wird der Synchronized-Block um den Code gesetzt.
		synchronized (this.messageSyncer) {
			// Update der Properties der Message!
			this.internalDate = newMessageBean.getInternalDate();
			this.rfc822Date = newMessageBean.getRFC822Date();
			this.isAnswered = newMessageBean.getIsAnswered();
			this.isFlagged = newMessageBean.getIsFlagged();
			this.isDeleted = newMessageBean.getIsDeleted();
			this.isSeen = newMessageBean.getIsSeen();
			this.isDraft = newMessageBean.getIsDraft();
			this.isRecent = newMessageBean.getIsRecent();
		}
	}

	/**
	 * Diese Methode liefert alle an diesem Ojekt vorhandenen Flags.
	 */
	public String getFlags(ImapConnectionBean connectionBean)
	throws Exception {
		synchronized (this.messageSyncer) {
			// Flags are joined by single spaces with none leading. Answered and seen give
			// "\Answered \Seen", and no flags give "".
			StringBuffer flags = new StringBuffer();
			String trenner = "";
			if (this.isAnswered) {
				flags.append("\\Answered");
				trenner = " ";
			}
			if (this.isFlagged) {
				flags.append(trenner);
				flags.append("\\Flagged");
				trenner = " ";
			}
			if (this.isDraft) {
				flags.append(trenner);
				flags.append("\\Draft");
				trenner = " ";
			}
			if (this.isSeen) {
				flags.append(trenner);
				flags.append("\\Seen");
				trenner = " ";
			}
			if (this.isDeleted) {
				flags.append(trenner);
				flags.append("\\Deleted");
				trenner = " ";
			}
			// Das Recent-Flag enthalten, wenn es sich hierbei um eine Recent Zuweisung handelt
			if (this.isRecent) {
				// Recent is reported only when the connection's selected mailbox is the recent
				// connection, as in ImapMailboxBean.select. The connection must have a selected
				// mailbox here.
				if (connectionBean.getSelectedMailboxBean().isRecentConnection()) {
					flags.append(trenner);
					flags.append("\\Recent");
				}
			}
			return flags.toString();
		}
	}

	/**
	 * Diese Methode liefert das Mail Objekt.
	 */
	public MailObjectClientBean getMailObject(SessionController sessionController)
	throws Exception {
		return (MailObjectClientBean) sessionController.getGlobalObjectById(this.objectId);
	}

	/*
	 * Methode liefert den (RFC822-) InputStream des Mail Objekts zurück!
	 */
	public InputStream getContentStream(SessionController sessionController)
	throws Exception {
		MailObjectClientBean mailObject = this.getMailObject(sessionController);
		// Der Kompatibilitätsmodus muss hier unbedingt gesetzt werden!
		mailObject.setRFCMode(true);
		// Dann holen wir uns den (RFC-kompatiblen) StandardInputStream ...
		return mailObject.getRFC822Stream();
	}

	/*
	 * Methode liefert die RFC822 Größe (Content Size des Mail Objekts).
	 */
	public long getRFC822Size(SessionController sessionController)
	throws Exception {
		MailObjectClientBean mailObject = (MailObjectClientBean) sessionController
				.getGlobalObjectById(this.objectId);
		return mailObject.getContentSize();
	}

	/*
	 * Getter/Setter Methoden
	 */
	public Long getUniqueId() {
		return this.uniqueId;
	}

	public long getInternalDate() {
		return this.internalDate;
	}

	public long getRFC822Date() {
		return this.rfc822Date;
	}

	public Long getObjectId() {
		return this.objectId;
	}

	public boolean getIsAnswered() {
		return this.isAnswered;
	}

	public void setIsAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	public boolean getIsFlagged() {
		return this.isFlagged;
	}

	public void setIsFlagged(boolean isFlagged) {
		this.isFlagged = isFlagged;
	}

	public boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean getIsSeen() {
		return this.isSeen;
	}

	public void setIsSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}

	public boolean getIsDraft() {
		return this.isDraft;
	}

	public void setIsDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public boolean getIsRecent() {
		return this.isRecent;
	}

	public void setIsRecent(boolean isRecent) {
		this.isRecent = isRecent;
	}

	public boolean getIsExpunged() {
		return this.isExpunged;
	}

	public void setIsExpunged(boolean isExpunged) {
		this.isExpunged = isExpunged;
	}
}
