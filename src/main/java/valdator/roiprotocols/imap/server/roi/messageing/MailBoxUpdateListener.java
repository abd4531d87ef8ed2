/*
 * Receives JMS object events for one IMAP session and turns them into mailbox changes on that
 * session. The constructor subscribes to four event topics through MessageUtils and registers a
 * JMSEventListenerBean with the JMSEventController. onMessage then dispatches on the eventType
 * property: an added relation becomes a new message, a removed relation becomes an expunge, and
 * object updates and access-counter changes become message updates. All of these are limited to
 * mailboxes in the session's mailbox hash and to class names in the session's mail-class list.
 * Three ignore lists let the session suppress chosen events by unique id. Once the session has no
 * controller, the listener marks itself closing and unsubscribes.
 */
package valdator.roiprotocols.imap.server.roi.messageing;

import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;

import java.util.ArrayList;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

public class MailBoxUpdateListener implements MessageListener, JMSEventListenerInterface 
{
    /**
     * The session whose mailboxes are kept up to date; a null session controller on it is the
     * signal for this listener to shut down.
     */
    private ImapSession imapSession = null;

    // monitor for mailbox objects to react on
    private ArrayList monitoredObjects = null;

    /**
     * Unique ids whose next add, update or expunge event is skipped, with one list for each kind;
     * a matching event removes one occurrence, so an id added twice suppresses two events.
     */
    private Vector ignoreNew = new Vector();
    private Vector ignoreUpdated = new Vector();
    private Vector ignoreExpunged = new Vector();

    // JMS stuff
    private Vector messageConnectionHolders = new Vector();
    /**
     * Once true, onMessage drops every message.
     */
    private boolean isClosing = false;

    /**
     * Identifies this listener to the JMSEventController, which uses it both in sendMyEvent and in
     * checkMyEvent.
     */
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;

    //log4j
    private static Logger logger = Logger.getLogger(MailBoxUpdateListener.class);



    public MailBoxUpdateListener(ImapSession imapSession) 
    {
        this.imapSession = imapSession;
        // Class names from events are upper-cased before being looked up here, so an entry
        // containing lower-case letters never matches.
        monitoredObjects = imapSession.getImapSettings().getMailClasses();
        try
        {
            // The topics are subscribed before the controller bean exists, so an early message may
            // arrive while eventController is still null; in that case checkMyEvent is skipped and
            // the message is dispatched normally.
            connectEvents();

            jmsBean = new JMSEventListenerBean();
            jmsBean.setId("MailBoxUpdateListener_" + this.hashCode());
            jmsBean.setJmsEventListener(this);
            eventController = JMSEventController.getInstance();

            eventController.registerListener(jmsBean);
        }
        catch (Exception e) 
        {
            // Any failure is only logged, and the listener is still created, possibly without
            // subscriptions or without a registered bean.
            logger.error("Error in creating MailBoxUpdateListener ", e);
        }
    }


    private void connectEvents()
    {
        try
        {
            MessageUtils mu = new MessageUtils();
            // Each returned holder is kept so that disconnectEvents can unregister it; if one
            // registration throws, the later topics are not subscribed and the holders already
            // added remain.
            messageConnectionHolders.add(mu.registerSubScriber(this, "updateObjectListener"));
            messageConnectionHolders.add(mu.registerSubScriber(this, "addRelationListener"));
            messageConnectionHolders.add(mu.registerSubScriber(this, "updateAccessCounterListener"));
            messageConnectionHolders.add(mu.registerSubScriber(this, "removeRelationListener"));
            logger.info("MailBoxUpdateListener: EventListener registered");
        }
        catch (Exception e) 
        {
            logger.error("Error in connectingEvents ", e);
        }
    }

    private void disconnectEvents()
    {
        int len = messageConnectionHolders.size();

        MessageUtils mu = new MessageUtils();
        // The flag is set before unregistering so that messages still being delivered during
        // teardown are ignored.
        isClosing = true;
        for (int i=0; i < len; i++) 
        {
            try 
            {
                // A failure for one holder is logged and the loop goes on, so the remaining
                // holders are still unregistered.
                mu.unregisterSubScriber((MessageConnectionHolder) messageConnectionHolders.elementAt(i));
            }
            catch(Throwable e) 
            {
                logger.error("Error in disconnectEvents ", e);
            }
        }
        // The list is cleared so that a later connectEvents starts with no holders.
        messageConnectionHolders.clear();
    }

    /**
     * Drops all current subscriptions, then subscribes to the same four topics again with new
     * holders.
     */
    public void reconnectEvent()
    {
        disconnectEvents();
        connectEvents();
    }

    public void sendCheckEvent()
    {
        // While the session is live, an event of type removeRelationListener tied to jmsBean is
        // published through the controller; once no controller is left, the listener shuts itself
        // down directly.
        if(imapSession.getSessionController() != null)
        {
            eventController.sendMyEvent(jmsBean, "removeRelationListener");
        }
        else
        {
            // Flags the bean as removed with its event received, then unsubscribes, in the same
            // way as the shutdown path in onMessage.
            jmsBean.setRemoveEvent(true);
            jmsBean.setEventReceived(true);
            isClosing = true;
            disconnectEvents();
        }
    }

    @Override
	public void onMessage(Message msg)
    {
        if(isClosing) return;
        // Messages for which checkMyEvent returns true are not dispatched; all others are, and so
        // is every message while eventController is null.
        if(eventController == null || !eventController.checkMyEvent(jmsBean, msg))
        {
            try
            {
                // A missing controller means the session is gone, so the listener unsubscribes and
                // ignores every message from then on.
                if(imapSession.getSessionController() == null)
                {
                    logger.info("UpdateListener: Session is inactive -> deactivate");
                    jmsBean.setRemoveEvent(true);
                    isClosing = true;
                    disconnectEvents();
                }
                else if(imapSession.getMailBoxHash() != null)
                {
                    // Events are handled only while the session holds a mailbox hash, and the
                    // controller is reconnected if needed before any lookup is made.
                    imapSession.getSessionController().reconnectIfNeeded();
                    String eventType = (String)msg.getObjectProperty("eventType");
                    // A message without an eventType property throws here and lands in the catch
                    // at the end, which only logs it.
                    if(eventType.equals("addRelationListener"))
                    {
                        // Add new message to a mailbox
                        Long mailboxId = (Long) msg.getObjectProperty("value");
                        // Only mailboxes present in the session's mailbox hash are tracked; events
                        // for any other mailbox are dropped.
                        if(imapSession.getMailBoxHash().containsKey(mailboxId))
                        {
                            Long uniqueId = (Long) msg.getObjectProperty("valueRelationObject");
                            // An id found in ignoreNew skips this event and is removed from the
                            // list, so only one add for that id is suppressed.
                            if(!ignoreNew.contains(uniqueId))
                            {
                                String classNameRightObject = ((String) msg.getObjectProperty("classNameRightObject")).toUpperCase();
                                if (monitoredObjects.contains(classNameRightObject))
                                {
                                    // The relation is loaded by its unique id, and only a
                                    // FolderRelationObjectClientBean yields a new message; other
                                    // relation types are ignored.
                                    InternalObjectClientBean relationObject = imapSession.getSessionController().getInternalObjectById(uniqueId);
                                    if (relationObject instanceof FolderRelationObjectClientBean)
                                    {

                                        Long messageId = (Long)msg.getObjectProperty("valueRightObject");
                                        // Get the message informations
                                        ImapMessageHelper messageHelper = new ImapMessageHelper(imapSession.getSessionController());
                                        if (logger.isDebugEnabled()) logger.debug("UL Add message (1) oid: '" + messageId.longValue() + "' in mailbox '" + mailboxId.longValue() + "'");
                                        // The bean is built from the mailbox id and the message
                                        // object id, and is handed to the session as a one-element
                                        // list.
                                        ImapMessageBean messageBean = messageHelper.getMessage(mailboxId, messageId);
                                        if (logger.isDebugEnabled()) logger.debug("UL Add message (2) uid: '" + uniqueId + "', oid: '" + messageBean.getObjectId().longValue() + "' in mailbox '" + mailboxId.longValue() + "'");
                                        ArrayList messageBeans = new ArrayList();
                                        messageBeans.add(messageBean);
                                        // Notify the listener
                                        imapSession.addMailboxMessages(mailboxId, messageBeans, -1L);
                                    }
                                }
                            }
                            else
                            {
                                if (logger.isDebugEnabled()) logger.debug("UL Ingnoring new message '" + uniqueId.longValue() + "'");
                                ignoreNew.remove(uniqueId);
                            }
                        }
                    }
                    else if(eventType.equals("updateObjectListener"))
                    {
                        // A plain object change calls update with isSeen left null.
                        update(msg, null);
                    }
                    else if(eventType.equals("updateAccessCounterListener"))
                    {
                        // Access-counter events count only when they come from this session's
                        // logged-in user; an update passes true and a reset passes false as
                        // isSeen.
                        Long userId = (Long)msg.getObjectProperty("user");
                        if(userId.longValue() == imapSession.getSessionController().getLoginUserId().longValue())
                        {
                            update(msg, new Boolean(true));
                        }
                    }
                    else if(eventType.equals("resetAccessCounterListener"))
                    {
                        Long userId = (Long)msg.getObjectProperty("user");
                        if(userId.longValue() == imapSession.getSessionController().getLoginUserId().longValue())
                        {
                            update(msg, new Boolean(false));
                        }
                    }
                    else if(eventType.equals("removeRelationListener"))
                    {
                        // Unlike an add, an expunge needs no object lookup: after the same
                        // mailbox, ignore-list and class checks, the relation's unique id from the
                        // event goes straight to the session.
                        Long mailboxId = (Long) msg.getObjectProperty("value");
                        if(imapSession.getMailBoxHash().containsKey(mailboxId))
                        {
                            Long uniqueId = (Long) msg.getObjectProperty("valueRelationObject");
                            if(!ignoreExpunged.contains(uniqueId))
                            {
                                String className = ((String) msg.getObjectProperty("classNameRightObject")).toUpperCase();
                                if(monitoredObjects.contains(className))
                                {
                                    Long messageId = (Long)msg.getObjectProperty("valueRightObject");
                                    if (logger.isDebugEnabled()) logger.debug("UL Expunge message uid: '" + uniqueId.longValue() + "', oid: '" + messageId.longValue() + "' in mailbox '" + mailboxId.longValue() + "'");
                                    ArrayList messageUniqueIds = new ArrayList();
                                    messageUniqueIds.add(uniqueId);
                                    imapSession.expungeMailboxMessages(mailboxId, messageUniqueIds, -1L);
                                }
                            }
                            else
                            {
                                if (logger.isDebugEnabled()) logger.debug("UL Ingnoring expunged message '" + uniqueId.longValue() + "'");
                                ignoreExpunged.remove(uniqueId);
                            }
                        }
                    }
                }
            }
            catch(Throwable t)
            {
                // A failure while handling one event is logged and swallowed, so later events are
                // still received.
                logger.error("Somthing went wrong in the UpdateListener", t);
            }
        }
    }

    /**
     * Turns a changed message object into an update in every tracked mailbox that holds it; isSeen
     * is passed to getMessage, null for a plain update and true or false for access-counter
     * events.
     */
    private void update(Message msg, Boolean isSeen) throws Exception
    {
        // Check if an imap-object is updated
        String className = ((String) msg.getObjectProperty("className")).toUpperCase();
        if (monitoredObjects.contains(className))
        {
            Long messageId = (Long)msg.getObjectProperty("value");
            SuperObjectClientBean relationObjects[] = null;
            // Find all relation objects pointing to this message
            try
            {
                // Looks up the relation objects whose right-object attribute equals the message
                // id; if the lookup fails, it is treated as finding none.
                relationObjects = imapSession.getSessionController().getSuperObjectByAttribute(imapSession.getSessionController(), FolderRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, messageId, true, imapSession.getSessionController().getClassObject(RelationObjectClientBean.CLASS_NAME));
            }
            catch(Exception e)
            {
                // Ignore because this error is no problem
            }
            if (relationObjects != null)
            {
                int len = relationObjects.length;
                for (int i = 0; i < len; i++)
                {
                    Long mailboxId = (Long)relationObjects[i].getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getAttributeValue();
                    // Example: a message filed in two mailboxes that are both in the hash has two
                    // relations, which give two updateMailboxMessages calls with one bean each.
                    if(imapSession.getMailBoxHash().containsKey(mailboxId))
                    {
                        if (logger.isDebugEnabled()) logger.debug("UL Update, lookin for messageId='" + messageId.longValue() + "' and mailboxId='" + mailboxId.longValue() + "'");
                        // Get the message informations
                        ImapMessageHelper messageHelper = new ImapMessageHelper(imapSession.getSessionController());
                        ImapMessageBean messageBean = messageHelper.getMessage(mailboxId, messageId, isSeen);
                        // A null bean from the helper is skipped for this relation.
                        if (messageBean != null)
                        {
                            Long uniqueId = messageBean.getUniqueId();
                            // The ignore check comes after the fetch because the unique id is
                            // known only from the bean; a suppressed relation does not stop the
                            // remaining ones.
                            if(!ignoreUpdated.contains(uniqueId))
                            {
                                if (logger.isDebugEnabled()) logger.debug("UL Update message uid: '" + uniqueId + "', oid: '" + messageBean.getObjectId().longValue() + "' in mailbox '" + mailboxId.longValue() + "' with relation '" + relationObjects[i].getClassName() + "', isSeen: " + messageBean.getIsSeen());
                                // Notify the listener
                                ArrayList messageBeans = new ArrayList();
                                messageBeans.add(messageBean);
                                imapSession.updateMailboxMessages(mailboxId, messageBeans);
                            }
                            else
                            {
                                if (logger.isDebugEnabled()) logger.debug("UL Ingnoring updated message '" + uniqueId.longValue() + "'");
                                ignoreUpdated.remove(uniqueId);
                            }
                        }
                    }
                }
            }
        }
    }
    

    /**
     * The debug line joins the ids with commas, so ids 5 and 7 give "5, 7"; the ids are then
     * appended to ignoreNew as given, duplicates included.
     */
    public void addIgnoreNew(ArrayList messageUniqueIds)
    {
        if (logger.isDebugEnabled())
        {
            StringBuffer sb = new StringBuffer();
            int len = messageUniqueIds.size();
            String sep = "";
            for (int i = 0; i < len; i++)
            {
                sb.append(sep);
                sb.append(((Long)messageUniqueIds.get(i)).longValue());
                // The separator becomes ", " only after the first id, so nothing comes before the
                // first id.
                if(sep.length() == 0) sep = ", ";
            }
            logger.debug("UL Adding ingnored new messages: " + sb.toString());
        }
        ignoreNew.addAll(messageUniqueIds);
    }
    /**
     * Works like addIgnoreNew, but fills ignoreUpdated, which update checks per unique id after
     * fetching the bean.
     */
    public void addIgnoreUpdated(ArrayList messageUniqueIds)
    {
        if (logger.isDebugEnabled())
        {
            StringBuffer sb = new StringBuffer();
            int len = messageUniqueIds.size();
            String sep = "";
            for (int i = 0; i < len; i++)
            {
                sb.append(sep);
                sb.append(((Long)messageUniqueIds.get(i)).longValue());
                if(sep.length() == 0) sep = ", ";
            }
            logger.debug("UL Adding ingnored updated messages: " + sb.toString());
        }
        ignoreUpdated.addAll(messageUniqueIds);
    }
    /**
     * Works like addIgnoreNew, but fills ignoreExpunged, which suppresses removeRelationListener
     * events.
     */
    public void addIgnoreExpunged(ArrayList messageUniqueIds)
    {
        if (logger.isDebugEnabled())
        {
            StringBuffer sb = new StringBuffer();
            int len = messageUniqueIds.size();
            String sep = "";
            for (int i = 0; i < len; i++)
            {
                sb.append(sep);
                sb.append(((Long)messageUniqueIds.get(i)).longValue());
                if(sep.length() == 0) sep = ", ";
            }
            logger.debug("UL Adding ingnored expunged messages: " + sb.toString());
        }
        ignoreExpunged.addAll(messageUniqueIds);
    }
}
