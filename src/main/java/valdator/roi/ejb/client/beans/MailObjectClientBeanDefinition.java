/*
 * Collects mail attribute values into a definition, keyed by upper-case attribute names. Each
 * setter wraps its argument with AttributeValue.newAttributeValueObject and stores it through the
 * inherited setAttribute. The object it describes is built elsewhere from the collected values.
 * Multi-valued header fields such as addresses, sender, reply targets and raw headers take String
 * arrays. Single fields take a String, Date, int, boolean or a GlobalObjectClientBean reference.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * A definition is a client-side holder of attribute values. It adds the mail fields on top of the
 * folder-document attributes it inherits.
 */
public class MailObjectClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable
{
	/**
	 * Uses MailObjectClientBean.CLASS_NAME as the class name, so the definition describes a plain
	 * mail object.
	 */
	public MailObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController,MailObjectClientBean.CLASS_NAME);
	}
	/**
	 * Lets a subclass pass its own class name while keeping all the mail setters.
	 */
	public MailObjectClientBeanDefinition(SessionController sessionController,String className) throws Exception
	{
		super(sessionController,className);
	}
	/**
	 * The whole array becomes one attribute value, so several addresses are stored together under
	 * FROMADDRESS rather than as separate attributes.
	 */
	public void setFromAddress(String value[]) throws Exception
	{
		setAttribute("FROMADDRESS",AttributeValue.newAttributeValueObject(value));
	}
	public void setToAddress(String value[]) throws Exception
	{
		setAttribute("TOADDRESS",AttributeValue.newAttributeValueObject(value));
	}
	public void setCcAddress(String value[]) throws Exception
	{
		setAttribute("CCADDRESS",AttributeValue.newAttributeValueObject(value));
	}
	public void setBccAddress(String value[]) throws Exception
	{
		setAttribute("BCCADDRESS",AttributeValue.newAttributeValueObject(value));
	}
	public void setSender(String value[]) throws Exception
	{
		setAttribute("SENDER",AttributeValue.newAttributeValueObject(value));
	}
	public void setSubject(String value) throws Exception
	{
		setAttribute("SUBJECT",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * Stored as a Date value. Any RFC 822 text form has to be parsed by the caller before this
	 * setter is used.
	 */
	public void setRFC822Date(Date value) throws Exception
	{
		setAttribute("RFC822DATE",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * The key string REPLAYTO is used exactly as written. Any code that reads this attribute must
	 * use the same spelling.
	 */
	public void setReplayTo(String value[]) throws Exception
	{
		setAttribute("REPLAYTO",AttributeValue.newAttributeValueObject(value));
	}
	public void setInReplayTo(String value) throws Exception
	{
		setAttribute("INREPLAYTO",AttributeValue.newAttributeValueObject(value));
	}
	public void setMessageId(String value) throws Exception
	{
		setAttribute("MESSAGEID",AttributeValue.newAttributeValueObject(value));
	}
	public void setRFC822MessageId(String value) throws Exception
	{
		setAttribute("RFC822MESSAGEID",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * The int argument selects the int overload of newAttributeValueObject, so the stored value
	 * keeps a numeric type.
	 */
	public void setRFC822Size(int value) throws Exception
	{
		setAttribute("RFC822SIZE",AttributeValue.newAttributeValueObject(value));
	}
	public void setRFC822Header(String value[]) throws Exception
	{
		setAttribute("RFC822HEADER",AttributeValue.newAttributeValueObject(value));
	}
	public void setContentType(String value) throws Exception
	{
		setAttribute("CONTENTTYPE",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * Stores a reference to another object rather than a string, so the parameters live in their
	 * own object.
	 */
	public void setContentTypeParameters(GlobalObjectClientBean value) throws Exception
	{
		setAttribute("CONTENTTYPEPARAMETERS",AttributeValue.newAttributeValueObject(value));
	}
	public void setMessageUid(int value) throws Exception
	{
		setAttribute("MESSAGEUID",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * Each flag setter in this group stores a boolean under its own key. None of them checks or
	 * changes any other flag.
	 */
	public void setRecent(boolean value) throws Exception
	{
		setAttribute("RECENT",AttributeValue.newAttributeValueObject(value));
	}
	public void setSeen(boolean value) throws Exception
	{
		setAttribute("SEEN",AttributeValue.newAttributeValueObject(value));
	}
	public void setFlagged(boolean value) throws Exception
	{
		setAttribute("FLAGGED",AttributeValue.newAttributeValueObject(value));
	}
	public void setAnswered(boolean value) throws Exception
	{
		setAttribute("ANSWERED",AttributeValue.newAttributeValueObject(value));
	}
	public void setDraft(boolean value) throws Exception
	{
		setAttribute("DRAFT",AttributeValue.newAttributeValueObject(value));
	}
	public void setDeleted(boolean value) throws Exception
	{
		setAttribute("DELETED",AttributeValue.newAttributeValueObject(value));
	}
	public void setMessageLock(boolean value) throws Exception
	{
		setAttribute("MESSAGELOCK",AttributeValue.newAttributeValueObject(value));
	}
	public void setByteCount(int value) throws Exception
	{
		setAttribute("BYTECOUNT",AttributeValue.newAttributeValueObject(value));
	}
	public void setLineCount(int value) throws Exception
	{
		setAttribute("LINECOUNT",AttributeValue.newAttributeValueObject(value));
	}
	public void setContentTransferEncoding(String value) throws Exception
	{
		setAttribute("CONTENTTRANSFERENCODING",AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * Links the mail to a separate object through an object reference, the same way
	 * CONTENTTYPEPARAMETERS is linked.
	 */
	public void setMessageObject(GlobalObjectClientBean value) throws Exception
	{
		setAttribute("MESSAGEOBJECT",AttributeValue.newAttributeValueObject(value));
	}
	public void setMailStatus(String value) throws Exception
	{
		setAttribute("MAILSTATUS",AttributeValue.newAttributeValueObject(value));
	}
	public void setReadByOwner(boolean value) throws Exception
	{
		setAttribute("READBYOWNER",AttributeValue.newAttributeValueObject(value));
	}
	public void setOrgCreateDate(Date value) throws Exception
	{
		setAttribute("ORGCREATEDATE",AttributeValue.newAttributeValueObject(value));
	}
	public void setOrgLastmodifyDate(Date value) throws Exception
	{
		setAttribute("ORGLASTMODIFYDATE",AttributeValue.newAttributeValueObject(value));
	}
	public void setPriority(String value) throws Exception
	{
		setAttribute("PRIORITY",AttributeValue.newAttributeValueObject(value));
	}
	public void setSensitivity(String value) throws Exception
	{
		setAttribute("SENSITIVITY",AttributeValue.newAttributeValueObject(value));
	}
	public void setDispositionNotificationTo(String value) throws Exception
	{
		setAttribute("DISPOSITIONNOTIFICATIONTO",AttributeValue.newAttributeValueObject(value));
	}

}
