package valdator.roiprotocols.imap.server.common;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Reads IMAP message state from mail objects and folder relations through the session controller,
 * and writes flag changes back.
 */
public class ImapMessageHelper
{
	private SessionController sessionController = null;

	private static Logger logger = Logger.getLogger(ImapMessageHelper.class);

	/** ctor for ImapMessageHelper with the given SessionController */
	public ImapMessageHelper(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public ImapMessageBean getMessage(Long mailboxId, Long messageId)
			throws Exception
	{
		// Passing null makes the seen state come from the mail object.
		return getMessage(mailboxId, messageId, null);
	}

	/**
	 * Returns null if the mail object or its folder relation is missing. A non-null isSeen
	 * overrides the mail object's own read state.
	 */
	public ImapMessageBean getMessage(Long mailboxId, Long messageId,
			Boolean isSeen) throws Exception
	{
		MailObjectClientBean mailObject = (MailObjectClientBean) sessionController
				.getGlobalObjectById(messageId);
		RelationObjectClientBean relationObject = null;

		try
		{
			// The two ids are matched against the left and right object attributes: mailboxId on
			// the left, messageId on the right.
			Long[] rightObjectIds = new Long[] { mailboxId, messageId };
			int[] ands = new int[] { 0, 0 };
			boolean[] equals = new boolean[] { true, true };
			int[] operators = new int[] { 1, 1 };
			// Only the first match is used. An empty result throws, which is swallowed below and
			// leaves relationObject null.
			relationObject = (RelationObjectClientBean) ((sessionController
					.getSuperObjectByAttributes(sessionController,
							sessionController
									.getClassObject(FolderRelationObjectClientBean.CLASS_NAME),
							new String[] { RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
									RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE },
							rightObjectIds, ands, equals, operators, null, null))[0]);
		}
		catch (Exception e)
		{
		} // found no object

		ImapMessageBean messageBean = null;
		if ((mailObject != null) && (relationObject != null))
		{
			boolean hasUserRead = false;

			if (isSeen != null)
			{
				hasUserRead = isSeen.booleanValue();
			}
			else
			{
				hasUserRead = mailObject.hasUserRead();
			}

			messageBean = new ImapMessageBean(relationObject.getId(),
					messageId, mailObject.getCreateDate().getTime(), mailObject
							.getSentDate().getTime(), mailObject.getAnswered(),
					mailObject.getFlagged(), mailObject.getDeleted(),
					hasUserRead, mailObject.getDraft(), mailObject.getRecent());
		}
		return messageBean;
	}

	/**
	 * Same lookup as getMessage, but against the delete-relation class. Seen state always comes
	 * from the mail object.
	 */
	public ImapMessageBean getExpungedMessage(Long mailboxId, Long messageId)
			throws Exception
	{

		MailObjectClientBean mailObject = (MailObjectClientBean) sessionController
				.getGlobalObjectById(messageId);
		RelationObjectClientBean relationObject = null;

		try
		{
			Long[] rightObjectIds = new Long[] { mailboxId, messageId };
			int[] ands = new int[] { 0, 0 };
			boolean[] equals = new boolean[] { true, true };
			int[] operators = new int[] { 1, 1 };
			relationObject = (RelationObjectClientBean) ((sessionController
					.getSuperObjectByAttributes(sessionController,
							sessionController
									.getClassObject(FolderDeleteRelationObjectClientBean.CLASS_NAME),
							new String[] { RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
									RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE },
							rightObjectIds, ands, equals, operators, null, null))[0]);
		}
		catch (Exception e)
		{
		} // found no object

		if ((mailObject == null) || (relationObject == null))
		{
			return null;
		}
		ImapMessageBean messageBean = new ImapMessageBean(relationObject
				.getId(), messageId, mailObject.getCreateDate().getTime(),
				mailObject.getSentDate().getTime(), mailObject.getAnswered(),
				mailObject.getFlagged(), mailObject.getDeleted(), mailObject
						.hasUserRead(), mailObject.getDraft(), mailObject
						.getRecent());
		return messageBean;
	}

	/**
	 * Maps each upper-cased header name to a list of "Name: value" lines in stored order. A
	 * repeated header adds to its list.
	 */
	public Hashtable getHeaders(ImapMessageBean messageBean) throws Exception
	{
		Hashtable headerEntries = new Hashtable();
		MailObjectClientBean mailObject = messageBean
				.getMailObject(sessionController);
		String[] headerArray = mailObject.getRFC822Header();
		// Headers missing on the object are parsed from the full RFC822 stream once and stored, so
		// later calls skip parsing.
		if (headerArray == null)
		{
			// create and store header if missing
			logger.info("IMAP #??"+ " No header data for object " + mailObject.getId());
			mailObject.setRFCMode(true);
			MimeMessage myMessage = new MimeMessage(null, mailObject.getRFC822Stream());
			Enumeration headerEnum = myMessage.getAllHeaderLines();
			ArrayList headerList = new ArrayList();
			while (headerEnum.hasMoreElements())
			{
				headerList.add(headerEnum.nextElement());
			}
			headerArray = (String[]) headerList.toArray(new String[headerList.size()]);
			// rth is nulled only after end() succeeds, so the finally block aborts only when
			// begin, update or end threw.
			RoiTransactionHandler rth = new RoiTransactionHandler();
			try
			{
				rth.begin();
				SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController);
				def.setSystemOption("doNotEA", "true"); // set doNotEA option
				// set attribute RFC822HEADER
				// to store information
				def.setAttribute("RFC822HEADER", AttributeValue.newAttributeValueObject(headerArray));
				mailObject.update(def);
				rth.end();
				rth = null;
			}
			finally
			{
				if (rth != null)
				{
					rth.abort();
				}
			}
		}

		// try to parse header lines
		if (headerArray != null)
		{
			int len = headerArray.length;
			for (int i = 0; i < len; i++)
			{
				String oneHeader = headerArray[i];
				int dpPos = -1;
				if (oneHeader != null)
				{
					dpPos = oneHeader.indexOf(":");
					// dpPos > 0 drops lines without a colon and lines with an empty name. Only the
					// first colon splits, so values may contain colons. For example, "Subject:
					// Re: x " is stored under "SUBJECT" as "Subject: Re: x".
					if (dpPos > 0)
					{
						// inserted header is valid
						String name = oneHeader.substring(0, dpPos);
						String nameUpper = name.toUpperCase();
						String value = oneHeader.substring(dpPos + 1).trim();
						ArrayList headerList = null;
						if (!headerEntries.containsKey(nameUpper)) // Entry for
																		// this
																		// header
																		// is
																		// missing
						{
							headerList = new ArrayList();
						}
						else
						{
							headerList = (ArrayList) headerEntries.get(nameUpper);
						}
						headerList.add(name + ": " + value);
						headerEntries.put(nameUpper, headerList);
					}
				}
			}
		}
		return headerEntries;
	}

	/**
	 * removeFlags clears the given flags and wins if addFlags is also true. addFlags sets the
	 * given flags. With neither, the given flags are set and all others cleared. The store is
	 * written first in one transaction. The bean is updated only after it commits, since any
	 * exception leaves before that step.
	 */
	public void setFlags(ImapMessageFlagsBean flagsBean, boolean addFlags,
			boolean removeFlags, ImapMessageBean messageBean,
			FolderObjectClientBean mailboxObject) 
			throws Exception
	{
		boolean mailObjectExpunged = false;
		RoiTransactionHandler rth = new RoiTransactionHandler();
		try
		{
			// start transaction
			rth.begin();

			// prepare mail object
			MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);
			SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController);

			// prepare classes
			Long userId = sessionController.getLoginUserId();
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);

			// init local vars
			boolean handledAnsweredFlag = false;
			boolean handledFlaggedFlag = false;
			boolean handledDraftFlag = false;
			boolean handledSeenFlag = false;
			boolean handledDeletedFlag = false;
			boolean mailObjectChanged = false;
			// Never changed, so doNotEA is set on every definition stored here.
			boolean doNotEA = true;

			// mailObjectChanged signals whether the mail object has to be
			// updated with the prepared definition

			if (flagsBean.isAnswered())
			{
				// set or remove \ANSWERED flag, if another value is set
				Boolean flag = null;
				// The else-if condition reduces to !removeFlags, so one of the two branches always
				// runs.
				if (removeFlags)
				{
					// remove \ANSWERED flag from mail object
					flag = new Boolean(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \ANSWERED flag from mail object
					flag = new Boolean(true);
				}
				// The attribute is written only when it differs, so a store that changes nothing
				// skips the update.
				if ((flag != null)
						&& (mailObject.getAnswered() != flag.booleanValue()))
				{
					mailObjectChanged = true;
					def.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(flag));
				}
				// now the \Answered flag of the local message bean will be set
				handledAnsweredFlag = true;
			}
			if (flagsBean.isFlagged())
			{
				// set or remove \FLAGGED flag, if another value is set
				Boolean flag = null;
				if (removeFlags)
				{
					// remove \FLAGGED flag from mail object
					flag = new Boolean(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \FLAGGED flag from mail object
					flag = new Boolean(true);
				}
				if ((flag != null)
						&& (mailObject.getFlagged() != flag.booleanValue()))
				{
					mailObjectChanged = true;
					def.setAttribute("FLAGGED", AttributeValue.newAttributeValueObject(flag));
				}
				// now the \Flagged flag of the local message bean will be set
				handledFlaggedFlag = true;
			}
			if (flagsBean.isDraft())
			{
				// set or remove \DRAFT flag, if another value is set
				Boolean flag = null;
				if (removeFlags)
				{
					// remove \DRAFT flag from mail object
					flag = new Boolean(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \DRAFT flag from mail object
					flag = new Boolean(true);
				}
				if ((flag != null)
						&& (mailObject.getDraft() != flag.booleanValue()))
				{
					mailObjectChanged = true;
					def.setAttribute("DRAFT", AttributeValue.newAttributeValueObject(flag));
					// Draft state also moves MAILSTATUS between "drafts" and "unknown". The
					// replace reset below does the same.
					if (flag)
					{
						def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("drafts"));
					}
					else
					{
						def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("unknown"));
					}
				}
				// now the \Draft flag of the local message bean will be set
				handledDraftFlag = true;
			}
			if (flagsBean.isDeleted())
			{
				// set or remove \DELETED flag, if another value is set
				Boolean flag = null;
				if (removeFlags)
				{
					// remove \DELETED flag from mail object
					flag = new Boolean(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \DELETED flag from mail object
					if (mailObject.isLinked())
					{
						if (logger.isDebugEnabled()) {
							logger.debug("IMAP #??"
									+ " Deleting mail "
									+ "oid=" + messageBean.getUniqueId().longValue() + " / " 
									+ "uid=" + messageBean.getObjectId().longValue()
									+ " from mailbox oid=" + mailboxObject.getId().longValue());
						}
						GlobalObjectClientBeanDefinition delDef = (GlobalObjectClientBeanDefinition) mailObject
								.getDefinition(sessionController);
						// put a system option into def, which prepares mail
						// object for move to reserve
						delDef.setSystemOption(
								"SetExpirationDateInsteadOfDelete",
								"");
						// put folder in System-Option of def, so
						// mailObject.delete
						// can unlink object from last mailbox and link it to the
						// reserve folder
						delDef.setSystemOption(
								"parentFolderOfDeleteObject",
								mailboxObject);
						mailObject.delete(delDef);
						// Obj should be marked as deleted now
						mailObjectExpunged = true;
					}
					else
					{
						flag = new Boolean(true);
					}
				}
				if ((flag != null)
						&& (mailObject.getDeleted() != flag.booleanValue()))
				{
					mailObjectChanged = true;
					def.setAttribute("DELETED", AttributeValue.newAttributeValueObject(flag));
				}
				// now the \Deleted flag of the local message bean will be set
				handledDeletedFlag = true;
			}
			// Seen is not a mail attribute. It is the login user's access counter, so it changes
			// per user and fires a read or unread event.
			if (flagsBean.isSeen())
			{
				// set or remove \SEEN flag, if another value is set
				if (removeFlags)
				{
					// remove \SEEN flag from mail object
					acu.resetUserAccessCounter(mailObject.getId(), userId);
					acu.sendUnreadEvent(mailObject, true);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \SEEN flag from mail object
					acu.setAccessCounter(mailObject, userId);
					acu.sendReadEvent(mailObject, true);
				}
				// now the \Seen flag of the local message bean will be set
				handledSeenFlag = true;
			}
			// replace mode: reset all flags not given, if not expunged
			if ((!addFlags && !removeFlags) && !mailObjectExpunged)
			{
				// now reset all other flags from local message bean.
				// after this they can only set to false with the default set of
				// flags and values in def
				if ((!handledAnsweredFlag) && (mailObject.getAnswered()))
				{
					mailObjectChanged = true;
					def.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(false));
				}
				if ((!handledFlaggedFlag) && (mailObject.getFlagged()))
				{
					mailObjectChanged = true;
					def.setAttribute("FLAGGED", AttributeValue.newAttributeValueObject(false));
				}
				if ((!handledDraftFlag) && (mailObject.getDraft()))
				{
					mailObjectChanged = true;
					def.setAttribute("DRAFT", AttributeValue.newAttributeValueObject(false));
					def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("unknown"));
				}
				if ((!handledDeletedFlag) && (mailObject.getDeleted()))
				{
					mailObjectChanged = true;
					def.setAttribute("DELETED", AttributeValue.newAttributeValueObject(false));
				}
				// This marks the mail unread for the user on every replace without \Seen, even if
				// it was already unread.
				if (!handledSeenFlag)
				{ // there is no SEEN flag in MailObjectDef definition
					acu.resetUserAccessCounter(mailObject.getId(), userId);
					acu.sendUnreadEvent(mailObject, true);
				}
			}
			// set doNotEA option
			if (doNotEA)
			{
				def.setSystemOption("doNotEA", "true");
			}
			// now store changes to mail object, if mail is not expunged and
			// changes in attributes of mailObject have been made
			if (mailObjectChanged && !mailObjectExpunged)
			{ // store changed (see variable mailObjectChanged)
				mailObject.update(def);
			}
			// commit changes to valdator core
			rth.end();
			rth = null;
		}
		finally
		{
			// check if an error is thrown while working with the transaction
			// handler or not - abort last function with transaction handler rth,
			// if an error / exception was thrown
			if (rth != null)
			{
				rth.abort();
			}
		}

		// update message Bean
		synchronized (messageBean.messageSyncer)
		{
			boolean handledAnsweredFlag = false;
			boolean handledFlaggedFlag = false;
			boolean handledDraftFlag = false;
			boolean handledSeenFlag = false;
			boolean handledDeletedFlag = false;
			// Always written, so a call that does not delete sets it back to false.
			messageBean.setIsExpunged(mailObjectExpunged);
			// set or remove \ANSWERED flag, if another value is set
			if (flagsBean.isAnswered())
			{
				if (removeFlags)
				{
					// remove \ANSWERED flag from message bean
					messageBean.setIsAnswered(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \ANSWERED flag on message bean
					messageBean.setIsAnswered(true);
				}
				// now the \Answered flag of the local message bean will be set
				handledAnsweredFlag = true;
			}
			if (flagsBean.isFlagged())
			{
				if (removeFlags)
				{
					// remove \FLAGGED flag from message bean
					messageBean.setIsFlagged(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \FLAGGED flag on message bean
					messageBean.setIsFlagged(true);
				}
				// now the \Flagged flag of the local message bean will be set
				handledFlaggedFlag = true;
			}
			if (flagsBean.isDraft())
			{
				if (removeFlags)
				{
					// remove \DRAFT flag from message bean
					messageBean.setIsDraft(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \DRAFT flag on message bean
					messageBean.setIsDraft(true);
				}
				// now the \Draft flag of the local message bean will be set
				handledDraftFlag = true;
			}
			if (flagsBean.isSeen())
			{
				if (removeFlags)
				{
					// remove \SEEN flag from message bean
					messageBean.setIsSeen(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \SEEN flag on message bean
					messageBean.setIsSeen(true);
				}
				// now the \Seen flag of the local message bean will be set
				handledSeenFlag = true;
			}
			// After a delete, \Deleted is not set on the bean. In replace mode the reset below
			// still clears it, because the bean reset does not check mailObjectExpunged.
			if (flagsBean.isDeleted() && !mailObjectExpunged)
			{
				if (removeFlags)
				{
					// remove \DELETED flag from message bean
					messageBean.setIsDeleted(false);
				}
				else if (addFlags || (!addFlags && !removeFlags))
				{
					// set \DELETED flag on message bean
					messageBean.setIsDeleted(true);
				}
				// now the \Deleted flag of the local message bean will be set
				handledDeletedFlag = true;
			}
			// replace mode: reset all flags not given -> work
			// with messageBean
			if ((!addFlags && !removeFlags))
			{
				// now reset all other flags from local message bean.
				if (!handledAnsweredFlag)
				{
					messageBean.setIsAnswered(false);
				}
				if (!handledFlaggedFlag)
				{
					messageBean.setIsFlagged(false);
				}
				if (!handledDraftFlag)
				{
					messageBean.setIsDraft(false);
				}
				if (!handledSeenFlag)
				{
					messageBean.setIsSeen(false);
				}
				if (!handledDeletedFlag)
				{
					messageBean.setIsDeleted(false);
				}
			}
		}
	}

}
