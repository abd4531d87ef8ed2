/*
 * Wraps a stored mail message as a client-side bean. Typed setters and getters map each mail
 * header or flag onto a named attribute through the inherited setAttribute and getAttribute. Body
 * parts and attachments are reached through allocation relations to other objects. Marking a mail
 * seen or unseen becomes read or unread events on each body part, while getSeen reads the per-user
 * read state once and caches it. Content handling chooses between the mail itself and a single
 * related .MSG object, and can generate RFC822 content on demand when the stored size is zero.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("deprecation")
public class MailObjectClientBean extends FolderDocumentObjectClientBean implements Serializable {

    /**
     * When true, initContentUtils ignores a related .MSG object and reads content from this mail
     * itself; setRFCMode is the only writer.
     */
    private boolean rfcMode = false;
    public static String CLASS_NAME = "MAILOBJECT";
    /**
     * Attribute keys used by the typed accessors below; SEEN_ATTRIBUTE is intercepted by
     * setAttribute and never reaches the superclass.
     */
    public static final String FROMADDRESS_ATTRIBUTE = "FROMADDRESS";
    public static final String TOADDRESS_ATTRIBUTE = "TOADDRESS";
    public static final String CCADDRESS_ATTRIBUTE = "CCADDRESS";
    public static final String BCCADDRESS_ATTRIBUTE = "BCCADDRESS";
    public static final String SENDER_ATTRIBUTE = "SENDER";
    public static final String SUBJECT_ATTRIBUTE = "SUBJECT";
    public static final String RFC822DATE_ATTRIBUTE = "RFC822DATE";
    public static final String REPLAYTO_ATTRIBUTE = "REPLAYTO";
    public static final String INREPLAYTO_ATTRIBUTE = "INREPLAYTO";
    public static final String MESSAGEID_ATTRIBUTE = "MESSAGEID";
    public static final String RFC822MESSAGEID_ATTRIBUTE = "RFC822MESSAGEID";
    public static final String RFC822SIZE_ATTRIBUTE = "RFC822SIZE";
    public static final String RFC822HEADER_ATTRIBUTE = "RFC822HEADER";
    public static final String PRIORITY_ATTRIBUTE = "PRIORITY";
    public static final String SENSITIVITY_ATTRIBUTE = "SENSITIVITY";
    public static final String DISPOSITIONNOTIFICATIONTO_ATTRIBUTE = "DISPOSITIONNOTIFICATIONTO";
    public static final String CONTENTTYPE_ATTRIBUTE = "CONTENTTYPE";
    public static final String CONTENTTYPEPARAMETERS_ATTRIBUTE = "CONTENTTYPEPARAMETERS";
    public static final String MESSAGEUID_ATTRIBUTE = "MESSAGEUID";
    public static final String RECENT_ATTRIBUTE = "RECENT";
    public static final String SEEN_ATTRIBUTE = "SEEN";
    public static final String FLAGGED_ATTRIBUTE = "FLAGGED";
    public static final String ANSWERED_ATTRIBUTE = "ANSWERED";
    public static final String DRAFT_ATTRIBUTE = "DRAFT";
    public static final String DELETED_ATTRIBUTE = "DELETED";
    public static final String MESSAGELOCK_ATTRIBUTE = "MESSAGELOCK";
    public static final String BYTECOUNT_ATTRIBUTE = "BYTECOUNT";
    public static final String LINECOUNT_ATTRIBUTE = "LINECOUNT";
    public static final String CONTENTTRANSFERENCODING_ATTRIBUTE = "CONTENTTRANSFERENCODING";
    public static final String MESSAGEOBJECT_ATTRIBUTE = "MESSAGEOBJECT";
    public static final String MAILSTATUS_ATTRIBUTE = "MAILSTATUS";
    public static final String READBYOWNER_ATTRIBUTE = "READBYOWNER";
    public static final String ORGCREATEDATE_ATTRIBUTE = "ORGCREATEDATE";
    public static final String ORGLASTMODIFYDATE_ATTRIBUTE = "ORGLASTMODIFYDATE";
    /**
     * Values stored under MAILSTATUS_ATTRIBUTE through setMailStatus.
     */
    public static final String MAILSTATUS_INBOX = "inbox";
    public static final String MAILSTATUS_OUTBOX = "outbox";
    public static final String MAILSTATUS_SENTBOX = "sentbox";
    public static final String MAILSTATUS_DRAFTS = "drafts";
    public static final String MAILSTATUS_UNKNOWN = "unknown";
    public static final String MAILSTATUS_ERROR = "error";
    /**
     * Guards the lazy load in getSeen, so hasUserRead is queried at most once per bean instance.
     */
    private boolean seenHasBeenLoaded = false;
    private boolean seen = false;

    /**
     * The SEEN attribute is not stored as a value here; it is translated into access-counter
     * events, one per mail body, and every other attribute goes to the superclass unchanged.
     */
    public void setAttribute(String attribute, AttributeValue av) throws Exception {

	if (attribute.equalsIgnoreCase(SEEN_ATTRIBUTE)) {
	    GlobalObjectClientBean[] mbd = getMailBodies();
	    // The value must be an AttributeValueBoolean; any other kind fails with a
	    // ClassCastException before any event is sent.
	    boolean setSeen = ((AttributeValueBoolean) av).getBoolean();
	    // A mail without bodies (null array) sends no events, so the call returns silently.
	    if (mbd != null) {
		int len = mbd.length;
		for (int i = 0; i < len; i++) {
		    if (setSeen) {
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);
			// Each body must implement ContentInterface for the cast to succeed; a mail with two
			// bodies produces two read events.
			acu.sendReadEvent((ContentInterface) mbd[i]);
		    } else {
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);
			acu.sendUnreadEvent((ContentInterface) mbd[i]);
		    }
		}
	    }
	} else {
	    super.setAttribute(attribute, av);
	}
    }

    /**
     * Mail objects and sendable content are linked directly. Any other attachment must be a
     * FileObjectClientBean, whose name and content are copied into a new mail document object that
     * carries this mail's ACL. The copy is then linked to the mail, and the original is either
     * deleted or linked to the copy.
     */
    public void addMailAttachment(GlobalObjectClientBean attachmentObject) throws Exception {
	MailAttachmentsRelationObjectClientBeanDefinition marDef = new MailAttachmentsRelationObjectClientBeanDefinition(
		sessionController);

	if (attachmentObject instanceof MailObjectClientBean) {
	    // The same system option is set on both direct-link paths before the relation is added.
	    marDef.setSystemOption("doNotLeaveMainObject", "");
	    addRelationship(attachmentObject, marDef);
	} else if (attachmentObject instanceof SendableContentInterface) {
	    marDef.setSystemOption("doNotLeaveMainObject", "");
	    addRelationship(attachmentObject, marDef);
	} else {
	    MailDocumentObjectSessionFacade mdosfAtta = new MailDocumentObjectSessionFacade(sessionController);
	    // Creation runs in its own transaction, and the copy takes this mail's ACL rather than the
	    // attachment's.
	    mdosfAtta.setWithTransaction(true);
	    mdosfAtta.setAccessControlList(getAcl());
	    mdosfAtta.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, attachmentObject.getName());
	    // The cast means a non-file attachment reaching this branch throws a ClassCastException
	    // before anything is created.
	    mdosfAtta.setContentStream(((FileObjectClientBean) attachmentObject).getContentStream());

	    MailDocumentObjectClientBean mdocbAtta = (MailDocumentObjectClientBean) mdosfAtta.create();

	    // add this object to the mail
	    addRelationship(mdocbAtta, marDef);

	    // is the attachment object (file object) allocated or attached?
	    boolean isAttached = false;
	    // Either a non-empty attached-to list or a non-empty allocation list marks the original as
	    // still in use elsewhere, which protects it from deletion below.
	    GlobalObjectClientBean[] objAttachedTo = attachmentObject.getAllAttachedTo();
	    if (objAttachedTo != null && objAttachedTo.length > 0) {
		isAttached = true;
	    }
	    GlobalObjectClientBean[] objAttachedAsFile = attachmentObject
		    .getAllocatedToFromType(AllocationRelationObjectClientBean.CLASS_NAME);
	    if (objAttachedAsFile != null && objAttachedAsFile.length > 0) {
		isAttached = true;
	    }

	    // if the object is in no folder at all, then delete it
	    boolean deleteAttachment = false;
	    // An attachment linked nowhere else and with no folder path is deleted once its content
	    // has been copied. A failing folder lookup is passed on to the caller.
	    if (!isAttached) {
		String folderPath = null;
		try {
		    folderPath = attachmentObject.getAnyFolderPath();
		} catch (Exception e) {
		    throw e;
		}

		// Both null and empty folder paths count as being in no folder.
		if (folderPath == null || folderPath.equals("")) {
		    deleteAttachment = true;
		}
	    }

	    if (deleteAttachment) {
		// The content stream was already handed to the new document above, so deleting the
		// original only happens after its copy exists.
		attachmentObject.delete();
	    } else {
		// For a mail document the link targets its first attachment; if that lookup throws, for
		// example because it has no attachments, the exception is swallowed and the original
		// object is linked instead.
		if (attachmentObject instanceof MailDocumentObjectClientBean) {
		    try {
			attachmentObject = (FileObjectClientBean) ((MailDocumentObjectClientBean) attachmentObject)
				.getAllAttachments()[0];
		    } catch (Exception e) {
		    }
		}
		// Links the new mail document back to the kept original, so the copy records which file it
		// came from.
		mdocbAtta.addRelationship(attachmentObject, new AttachmentsRelationObjectClientBeanDefinition(
			sessionController));
	    }
	}
    }

    // --------------------------------------------------------------------------
    // for creating a new definition
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
	// Returns a fresh mail-specific definition bound to the given session.
	return new MailObjectClientBeanDefinition(sessionController);
    }

    // --------------------------------------------------------------------------
    // getter and setter methods
    public void setFromAddress(java.lang.String[] value) throws Exception {
	// Every setter wraps the value with AttributeValue.newAttributeValueObject and routes it
	// through setAttribute, so setSeen below triggers read or unread events rather than storing a
	// flag.
	setAttribute(FROMADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setToAddress(java.lang.String[] value) throws Exception {
	setAttribute(TOADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setCcAddress(java.lang.String[] value) throws Exception {
	setAttribute(CCADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setBccAddress(java.lang.String[] value) throws Exception {
	setAttribute(BCCADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSender(java.lang.String[] value) throws Exception {
	setAttribute(SENDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSubject(String value) throws Exception {
	setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setRFC822Date(Date value) throws Exception {
	setAttribute(RFC822DATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setReplayTo(java.lang.String[] value) throws Exception {
	setAttribute(REPLAYTO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setInReplayTo(String value) throws Exception {
	setAttribute(INREPLAYTO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setMessageId(String value) throws Exception {
	setAttribute(MESSAGEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setRFC822MessageId(String value) throws Exception {
	setAttribute(RFC822MESSAGEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setRFC822Size(int value) throws Exception {
	setAttribute(RFC822SIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setRFC822Header(java.lang.String[] value) throws Exception {
	setAttribute(RFC822HEADER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setContentType(String value) throws Exception {
	setAttribute(CONTENTTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setContentTypeParameters(GlobalObjectClientBean value) throws Exception {
	setAttribute(CONTENTTYPEPARAMETERS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setMessageUid(int value) throws Exception {
	setAttribute(MESSAGEUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setRecent(boolean value) throws Exception {
	setAttribute(RECENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSeen(boolean value) throws Exception {
	setAttribute(SEEN_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setFlagged(boolean value) throws Exception {
	setAttribute(FLAGGED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAnswered(boolean value) throws Exception {
	setAttribute(ANSWERED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setDraft(boolean value) throws Exception {
	setAttribute(DRAFT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setDeleted(boolean value) throws Exception {
	setAttribute(DELETED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setMessageLock(boolean value) throws Exception {
	setAttribute(MESSAGELOCK_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setByteCount(int value) throws Exception {
	setAttribute(BYTECOUNT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLineCount(int value) throws Exception {
	setAttribute(LINECOUNT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setContentTransferEncoding(String value) throws Exception {
	setAttribute(CONTENTTRANSFERENCODING_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setMessageObject(GlobalObjectClientBean value) throws Exception {
	setAttribute(MESSAGEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setMailStatus(String value) throws Exception {
	setAttribute(MAILSTATUS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setReadByOwner(boolean value) throws Exception {
	setAttribute(READBYOWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setOrgCreateDate(Date value) throws Exception {
	setAttribute(ORGCREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setOrgLastmodifyDate(Date value) throws Exception {
	setAttribute(ORGLASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setPriority(String value) throws Exception {
	setAttribute(PRIORITY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSensitivity(String value) throws Exception {
	setAttribute(SENSITIVITY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setDispositionNotificationTo(String value) throws Exception {
	setAttribute(DISPOSITIONNOTIFICATIONTO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public String[] getFromAddress() throws Exception {
	// Address and header lists are resolved with the session controller, unlike the plain string,
	// integer, boolean and date getters.
	return getAttribute(FROMADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getToAddress() throws Exception {
	return getAttribute(TOADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getCcAddress() throws Exception {
	return getAttribute(CCADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getBccAddress() throws Exception {
	return getAttribute(BCCADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getSender() throws Exception {
	return getAttribute(SENDER_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String getSubject() throws Exception {
	return getAttribute(SUBJECT_ATTRIBUTE).getString();
    }

    public Date getRFC822Date() throws Exception {
	return getAttribute(RFC822DATE_ATTRIBUTE).getDate();
    }

    public String[] getReplayTo() throws Exception {
	return getAttribute(REPLAYTO_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String getInReplayTo() throws Exception {
	return getAttribute(INREPLAYTO_ATTRIBUTE).getString();
    }

    public String getMessageId() throws Exception {
	return getAttribute(MESSAGEID_ATTRIBUTE).getString();
    }

    public String getRFC822MessageId() throws Exception {
	return getAttribute(RFC822MESSAGEID_ATTRIBUTE).getString();
    }

    public int getRFC822Size() throws Exception {
	return getAttribute(RFC822SIZE_ATTRIBUTE).getInteger();
    }

    public String[] getRFC822Header() throws Exception {
	return getAttribute(RFC822HEADER_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String getContentType() throws Exception {
	return getAttribute(CONTENTTYPE_ATTRIBUTE).getString();
    }

    public GlobalObjectClientBean getContentTypeParameters() throws Exception {
	return getAttribute(CONTENTTYPEPARAMETERS_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    public int getMessageUid() throws Exception {
	return getAttribute(MESSAGEUID_ATTRIBUTE).getInteger();
    }

    public boolean getRecent() throws Exception {
	return getAttribute(RECENT_ATTRIBUTE).getBoolean();
    }

    /**
     * Ignores SEEN_ATTRIBUTE and asks hasUserRead for the current user's read state on first call.
     * Later calls return the cached value even if setSeen has since sent events.
     */
    public boolean getSeen() throws Exception {
	if (!this.seenHasBeenLoaded) {
	    this.seenHasBeenLoaded = true;
	    this.seen = hasUserRead();
	}

	return this.seen;
    }

    public boolean getFlagged() throws Exception {
	return getAttribute(FLAGGED_ATTRIBUTE).getBoolean();
    }

    public boolean getAnswered() throws Exception {
	return getAttribute(ANSWERED_ATTRIBUTE).getBoolean();
    }

    public boolean getDraft() throws Exception {
	return getAttribute(DRAFT_ATTRIBUTE).getBoolean();
    }

    public boolean getDeleted() throws Exception {
	return getAttribute(DELETED_ATTRIBUTE).getBoolean();
    }

    public boolean getMessageLock() throws Exception {
	return getAttribute(MESSAGELOCK_ATTRIBUTE).getBoolean();
    }

    public int getByteCount() throws Exception {
	return getAttribute(BYTECOUNT_ATTRIBUTE).getInteger();
    }

    public int getLineCount() throws Exception {
	return getAttribute(LINECOUNT_ATTRIBUTE).getInteger();
    }

    public String getContentTransferEncoding() throws Exception {
	return getAttribute(CONTENTTRANSFERENCODING_ATTRIBUTE).getString();
    }

    public GlobalObjectClientBean getMessageObject() throws Exception {
	return getAttribute(MESSAGEOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    public String getMailStatus() throws Exception {
	return getAttribute(MAILSTATUS_ATTRIBUTE).getString();
    }

    public boolean getReadByOwner() throws Exception {
	return getAttribute(READBYOWNER_ATTRIBUTE).getBoolean();
    }

    public Date getOrgCreateDate() throws Exception {
	return getAttribute(ORGCREATEDATE_ATTRIBUTE).getDate();
    }

    public Date getOrgLastmodifyDate() throws Exception {
	return getAttribute(ORGLASTMODIFYDATE_ATTRIBUTE).getDate();
    }

    /**
     * Null when the lookup or array conversion fails, as getMailObjects swallows errors.
     */
    public GlobalObjectClientBean[] getMailBodies() throws Exception {
	return getMailObjects(MailBodyRelationObjectClientBean.CLASS_NAME);
    }

    public String getPriority() throws Exception {
	return getAttribute(PRIORITY_ATTRIBUTE).getString();
    }

    public String getSensitivity() throws Exception {
	return getAttribute(SENSITIVITY_ATTRIBUTE).getString();
    }

    public String getDispositionNotificationTo() throws Exception {
	return getAttribute(DISPOSITIONNOTIFICATIONTO_ATTRIBUTE).getString();
    }

    /**
     * first text/html, else the last mail body part will be returned
     *
     * @return best mail body part
     * @throws Exception
     */
    public GlobalObjectClientBean getBestBodyPart() throws Exception {
	// Returns the first body whose MIME type is text/html, ignoring case. Otherwise it returns the
	// last body. For bodies [text/plain, text/html, text/plain] the second is returned; for
	// [text/plain, text/rtf] the rtf part is returned. With no bodies the result is null.
	GlobalObjectClientBean[] bodies = getMailBodies();
	MailDocumentObjectClientBean body = null;
	if (bodies != null) {

	    for (int i = 0, len = bodies.length; i < len; i++) {
		MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) bodies[i];
		body = mailBody;

		// Each body is cast to MailDocumentObjectClientBean; a body of another type throws here.
		if (mailBody.getFormat().getMimeType().equalsIgnoreCase("text/html")) {
		    return mailBody;
		}
	    }
	}
	// no html part, so return the last one seen
	return body;
    }

    public GlobalObjectClientBean[] getMailAttachments() throws Exception {
	return getMailObjects(MailAttachmentsRelationObjectClientBean.CLASS_NAME);
    }

    /**
     *
     * @return true if has relation ownattachments
     * @throws Exception
     */
    public boolean hasOwnAttachments() throws Exception {
	// Only a null result from getRightwardRelations yields false, so the answer depends on that
	// method returning null when no attachment relation exists.
	return getRightwardRelations(MailAttachmentsRelationObjectClientBean.CLASS_NAME) != null;
    }

    /**
     * Converts the allocations of the given relation type into a GlobalObjectClientBean array. Any
     * failure, including conversion errors, leaves the result null instead of throwing.
     */
    private GlobalObjectClientBean[] getMailObjects(String allocationType) throws Exception {
	GlobalObjectClientBean[] mdoArr = null;
	JavaUtil ju = new JavaUtil();
	try {
	    // The Class object is resolved by name once and cached in the static field, so later calls
	    // reuse it.
	    mdoArr = (GlobalObjectClientBean[]) ju.convertArray(getAllocationFromType(allocationType),
		    (globalObjectClientBeanClass == null ? (globalObjectClientBeanClass = MailObjectClientBean
			    .classForName("valdator.roi.ejb.client.beans.GlobalObjectClientBean"))
			    : globalObjectClientBeanClass).getName());
	} catch (Exception e) {
	}
	return mdoArr;
    }

    /**
     * Lazily filled by getMailObjects; shared by all instances.
     */
    static Class globalObjectClientBeanClass;

    /**
     * The inherited opening element is written without its end tag. Body and attachment sections
     * follow when the object is not limited to global data or XML is built for indexing. Only then
     * is the end tag appended, so this order must be kept.
     */
    public String getXml() throws Exception {
	StringBuffer sb = new StringBuffer();
	sb.append(super.getXml(false));

	if (!globalObjectOnly || xmlForIndex) {
	    GlobalObjectClientBean[] mbd = getMailBodies();

	    // The wrapper elements are written even when a list is null, producing an empty MAILBODIES
	    // or MAILATTACHMENTS element.
	    sb.append("<MAILBODIES>\n");
	    if (mbd != null) {
		for (int i = 0, len = mbd.length; i < len; i++) {
		    sb.append(mbd[i].getXml());
		}
	    }
	    sb.append("</MAILBODIES>\n");

	    mbd = getMailAttachments();
	    sb.append("<MAILATTACHMENTS>\n");
	    if (mbd != null) {
		for (int i = 0, len = mbd.length; i < len; i++) {
		    sb.append(mbd[i].getXml());
		}
	    }
	    sb.append("</MAILATTACHMENTS>\n");
	}
	sb.append(getXMLEndTag(sessionController));
	return sb.toString();
    }

    /**
     * A null or empty subject is replaced by a text-key marker that the UI resolves to a "no
     * subject" label.
     */
    public String getDisplayName() throws Exception {
	String displayName = getSubject();
	if (displayName == null || displayName.length() == 0) {
	    displayName = "TEXTKEY:valdator.roiwebui.mailobject.NoSubject";
	}
	return displayName;
    }

    public Date getSentDate() throws Exception {
	Date sentDate = getRFC822Date();

	// A null date and a date at time zero both fall back to the object's create date.
	if (sentDate == null || sentDate.getTime() == 0) {
	    sentDate = getCreateDate();
	}
	return sentDate;
    }

    public boolean getUserReadWatchLastModifier() throws Exception {
	return false;
    }

    /**
     * Builds the content helper only once until setRFCMode clears it. A name ending in .msg in any
     * letter case, outside RFC mode, uses the single related .MSG object when one exists. Every
     * other case, including a missing .MSG object, uses this mail.
     */
    public void initContentUtils() throws Exception {
	if (this.contentUtils == null) {
	    if (getName().toUpperCase().endsWith(".MSG") && !this.rfcMode) {
		ContentInterface msgObject = getMsgObject();
		if (msgObject != null) {
		    this.contentUtils = new ContentUtils(sessionController, msgObject);
		}
	    }
	    if (this.contentUtils == null) {
		this.contentUtils = new ContentUtils(sessionController, this);
	    }
	}
    }

    public void setRFCMode(boolean mode) {
	// Clearing the helper forces the next initContentUtils call to choose its source again under
	// the new mode.
	this.contentUtils = null;
	this.rfcMode = mode;
    }

    public InputStream getRFC822Stream() throws Exception {
	// may generate the RFC822 content if none is set yet
	getContentSize();
	// A new helper bound to this mail is used, so the RFC822 stream bypasses any .MSG redirection
	// held in contentUtils.
	ContentUtils myContentUtils = new ContentUtils(sessionController, this);
	return myContentUtils.getContentStreamNoRead();
    }

    /**
     * For a .MSG-named mail with one related .MSG object, that object's size is returned.
     * Otherwise the stored size is read. If it is 0 and generation is allowed, RFC822 content is
     * produced with SendMail and the size is read again. Example: stored size 0, argument false
     * gives generate, then return the new size; argument true returns 0.
     */
    public long getContentSize(boolean doNotGenerateContent) throws Exception {
	long myContentSize = -1;
	if (getName().toUpperCase().endsWith(".MSG")) {
	    ContentInterface msgObject = getMsgObject();
	    if (msgObject != null) {
		myContentSize = msgObject.getContentSize();
	    }
	}
	// A .MSG object reporting -1 also falls through to the stored-content path.
	if (myContentSize == -1) {
	    myContentSize = super.getContentSize(true);
	    if (myContentSize == 0 && !doNotGenerateContent) {
		SendMail sendMail = new SendMail(this.sessionController);
		sendMail.generateRFC822(this);
	    }
	    myContentSize = super.getContentSize(true);
	}
	return myContentSize;
    }

    /**
     * Reads the size through the superclass; any value above zero counts as content, and zero or
     * negative does not.
     */
    public boolean isContentSet() throws Exception {
	// has Mail Object already a content?
	if (super.getContentSize() > 0) {
	    return true;
	}
	return false;
    }

    private ContentInterface getMsgObject() throws Exception {
	// Exactly one related .MSG object is accepted; zero or several give null, so callers fall back
	// to the mail's own content.
	GlobalObjectClientBean[] msgObjects = getRightwardRelationObjects(MailMsgRelationObjectClientBean.CLASS_NAME);
	if (msgObjects != null && msgObjects.length == 1) {
	    return (ContentInterface) msgObjects[0];
	}
	return null;
    }

    private boolean hasPrivateAcl() throws Exception {
	AttributeValue aclValue = getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
	if (aclValue != null) {
	    Long aclId = aclValue.getLong();
	    if (aclId.longValue() == 12000) {
		return true;
	    }
	}
	return false;
    }

    public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo,
	    GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception {
	// Only when this mail is the right-hand object of the relation being added, and the definition
	// has no filter date yet, is the mail's RFC822 date copied into it. An existing filter date is
	// never overwritten, and the superclass hook always runs afterwards.
	if (getId().longValue() == ro.getId().longValue()) {
	    if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
		relDef.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE,
			AttributeValue.newAttributeValueObject(((MailObjectClientBean) ro).getRFC822Date()));
	    }
	}
	super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
    }

    @Override
    public GlobalObjectClientBean getObjectForHighlighting() throws Exception {
	// Highlighting prefers the best body part and falls back to the mail itself when there are no
	// bodies.
	GlobalObjectClientBean retG = getBestBodyPart();
	if (retG == null) {
	    retG = this;
	}
	return retG;
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message, so the lazy lookup in getMailObjects needs no checked handling.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
