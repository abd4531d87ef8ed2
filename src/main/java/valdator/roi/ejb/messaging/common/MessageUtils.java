/*
 * Publishes object-change events to JMS topics and manages topic subscriptions. The send*Event
 * methods build a MessageBean holding the object id, event type and class name, plus flags taken
 * from the definition's system options. They hand it to publishToTopic, which drops repeats of the
 * same topic and object within the current thread (tracked in TransactionTracker) and forwards the
 * rest through a freshly created EventAgent bean. A subscription is opened by registerSubScriber
 * and registered with JmsHolder. unregisterSubScriber only queues its id with
 * TransactionController, while finallyUnregisterSubScriber closes the JMS resources. The static
 * counters are shared by all instances.
 */
package valdator.roi.ejb.messaging.common;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.TransactionTracker;
import valdator.roi.ejb.interfaces.home.EventAgentHome;
import valdator.roi.ejb.interfaces.remote.EventAgentRemote;

import java.util.Enumeration;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class MessageUtils {

	/**
	 * Number of open subscriptions: raised by registerSubScriber and lowered in
	 * finallyUnregisterSubScriber's finally block, so it drops even when closing fails.
	 */
	public static long subScriberCounter = 0L;
	
	public Object syncObject = new Object();
	
	/**
	 * Advanced only by getSequenceId; realMessages and doubleMessages count sends that
	 * publishToTopic let through and repeats it suppressed.
	 */
	public static long sequenceId = 0;
	public static long realMessages = 0;
	public static long doubleMessages = 0;
	
	public MessageUtils() {
		super();
	}
	
	/**
	 * Delegates with a non-transacted session.
	 */
	public MessageConnectionHolder registerSubScriber(MessageListener msgListener, String topicId) throws Exception {
		return registerSubScriber(msgListener, topicId, false);
	}
	
	public void sendUpdatePathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		
		MessageBean msgObject = new MessageBean();
		msgObject.setObjectProperty("value", clientBean.getId());
		msgObject.setObjectProperty("eventType", "updatePathListener");
		msgObject.setObjectProperty("className", clientBean.getClassName());
		
		publishToTopic("updatePathListener", msgObject, true);
	}
	
	public void sendUpdateToPathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		
		MessageBean msgObject = new MessageBean();
		msgObject.setObjectProperty("value", clientBean.getId());
		msgObject.setObjectProperty("eventType", "updateToPathListener");
		msgObject.setObjectProperty("className", clientBean.getClassName());
		
		publishToTopic("updateToPathListener", msgObject, true);
	}
	
	public void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		
		MessageBean msgObject = new MessageBean();
		msgObject.setObjectProperty("value", clientBean.getId());
		msgObject.setObjectProperty("eventType", "updateObjectListener");
		msgObject.setObjectProperty("className", clientBean.getClassName());
		
		// Presence of a system option with any non-null value adds the matching flag as the string
		// "true"; an absent option or a null def adds nothing.
		if ((def != null) && (def.getSystemOption("doNotIndex") != null)) {
			msgObject.setObjectProperty("doNotIndex", "true");
		}

		// The session controller can also request this flag, so it is checked even when def is
		// null.
		if (((def != null) && (def.getSystemOption("doNotEA") != null)) || clientBean.getSessionController().getDoNotEA()) {
			msgObject.setObjectProperty("NoEventAssistanceObject", "true");
		}
		
		// Either this flag or ForceEventAssistanceObject makes publishToTopic skip its repeat
		// check, so forced events are always sent.
		if ((def != null) && (def.getSystemOption("forceTimePhasedAction") != null)) {
			msgObject.setObjectProperty("forceTimePhasedAction", "true");
		}
		
		if ((def != null) && (def.getSystemOption("ForceEA") != null)) {
			msgObject.setObjectProperty("ForceEventAssistanceObject", "true");
		}

		if ((def != null) && (def.getSystemOption("ShowAlwaysEA") != null)) {
			msgObject.setObjectProperty("ShowAlwaysEA", "true");
		}
		
		if ((def != null) && (def.getSystemOption("NoCache") != null)) {
			msgObject.setObjectProperty("NoCache", "true");
		}

		// Passing true routes the event through EventAgent's sendEvent rather than
		// sendEventNotTransacted.
		publishToTopic("updateObjectListener", msgObject, true);
	}

	public MessageConnectionHolder registerSubScriber(MessageListener msgListener, String topicId, boolean transacted) throws Exception {
		TopicConnectionFactory topicConnectionFactory=null;

		// The factory and the topic ("topic/" plus topicId) are both resolved through
		// EJBHomeHolder by JNDI name.
		topicConnectionFactory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
		
		Topic topic = (Topic) EJBHomeHolder.getHome("topic/" + topicId);

		TopicConnection tc = topicConnectionFactory.createTopicConnection();
		TopicSession ts = tc.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);
		TopicSubscriber subscriber = ts.createSubscriber(topic);
		// The listener is attached before tc.start() so that delivery, which begins at start, goes
		// to it from the first message.
		subscriber.setMessageListener(msgListener);
		tc.start();
		
		MessageConnectionHolder msgConnectionHolder = new MessageConnectionHolder();
		msgConnectionHolder.setTopicConnection(tc);
		msgConnectionHolder.setTopicSession(ts);
		msgConnectionHolder.setTopicSubscriber(subscriber);
		
		// JmsHolder hands back an id that is stored in the holder so unregisterSubScriber can pass
		// it on later.
		String jmsId = JmsHolder.addConnection(msgConnectionHolder);
		msgConnectionHolder.setJmsId(jmsId);

		synchronized(syncObject) {
			subScriberCounter++;
		}
		
		return msgConnectionHolder;
	}

	public void unregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		
		// Nothing is closed here; only the jmsId is queued with TransactionController, and closing
		// plus the counter decrement happen in finallyUnregisterSubScriber.
		TransactionController.addJmsId(msgConnectionHolder.getJmsId());

	}
	
	/**
	 * Class-level synchronization keeps ids increasing across all threads; the first call returns
	 * 1.
	 */
	public static synchronized long getSequenceId() {
		sequenceId++;
		return sequenceId;
	}

	public void finallyUnregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		try {
			// Stops delivery, then closes the session and the connection; any failure is printed
			// and swallowed.
			msgConnectionHolder.getTopicConnection().stop();
			msgConnectionHolder.getTopicSession().close();
			msgConnectionHolder.getTopicConnection().close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			synchronized(syncObject) {
				subScriberCounter--;
			}
		}
	}
	
	public void publishToTopic(String topicId, MessageBean messageBataObject, boolean transacted) throws Exception {
		
		boolean doSend = true;
		
		try {
			Object oRefObject1 = messageBataObject.getObjectProperty("value");
			Object oRefObject2 = messageBataObject.getObjectProperty("valueRightObject");
			
			// Repeat check runs only when neither force flag is set and value is a Long. Example:
			// topic updateObjectListener, value 42 and no valueRightObject give msgId
			// "updateObjectListener_42". A second publish of it on the same thread is skipped and
			// counts in doubleMessages.
			if (	(messageBataObject.getObjectProperty("ForceEventAssistanceObject") == null) && 
					(messageBataObject.getObjectProperty("forceTimePhasedAction") == null) &&
					(oRefObject1 instanceof Long)
				) {
				
				Long refObject1 = (Long) oRefObject1;
				// A non-Long valueRightObject throws ClassCastException here, which the catch
				// below turns into a log line, leaving doSend true.
				Long refObject2 = (Long) oRefObject2;
				
				// Keys tracking by the current thread's hashCode, so identical events from
				// different threads are each sent.
				String threadId = "ThreadId_" + Thread.currentThread().hashCode();
				String msgId = topicId + "_" + refObject1.longValue();
				
				if (refObject2 != null) {
					msgId = msgId + "_" + refObject2.longValue();
				}
				
				// skip messages already sent for this object within the current thread
				if (TransactionTracker.containsMessage(threadId, msgId)) {
					doubleMessages++;
					doSend = false;
				} else {
					realMessages++;
					TransactionTracker.addMessage(threadId, msgId);
				}
			}
		} catch (Exception e) {
			// Any tracking failure only logs; doSend keeps its value, so the message is still sent
			// unless it was already marked as a repeat.
			System.err.println("Error in Tracking");
		}
		
		if (doSend) {
		
			// A new EventAgent bean is created for each send and removed afterwards.
			EventAgentHome eventAgent = (EventAgentHome) EJBHomeHolder.getHome("ejb/EventAgent");
			EventAgentRemote eventAgentRemote = eventAgent.create();
			
			if (transacted) {
				eventAgentRemote.sendEvent(topicId, messageBataObject, transacted);
			} else {
				eventAgentRemote.sendEventNotTransacted(topicId, messageBataObject, transacted);
			}
			
			eventAgentRemote.remove();
		}
	
	}
	
	/**
	 * Climbs parent links until the group with no parent is reached.
	 */
	private ThreadGroup getRootThreadGroup() {
		ThreadGroup rootThreadGroup = Thread.currentThread().getThreadGroup();
		
		while (rootThreadGroup.getParent() != null) {
			rootThreadGroup = rootThreadGroup.getParent();
		}
		
		return rootThreadGroup;
	}
	
	/**
	 * Sends the object as the "value" property of a body-less message over a non-transacted,
	 * auto-acknowledge session; closing the connection afterwards also closes its session and
	 * sender.
	 */
	public void publishToQueue(String queueId, Object message) throws Exception {
		QueueConnectionFactory queueConnectionFactory=null;
		
		queueConnectionFactory = (QueueConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
		
		Queue queue = (Queue) EJBHomeHolder.getHome("queue/" + queueId);
		
		QueueConnection qConnection = queueConnectionFactory.createQueueConnection();
		QueueSession qSession = qConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		QueueSender qSender = qSession.createSender(queue);
		
		Message msg = qSession.createMessage();
		msg.setObjectProperty("value", message);
		qSender.send(msg);

		qConnection.close();
	}
	
	public void sendThroughEJB(String topicId, MessageBean messageBataObject, boolean transacted) throws Exception {
		TopicConnectionFactory topicConnectionFactory=null;
		TopicConnection tc = null;
		TopicSession ts = null;
		
		// A failed lookup is ignored and leaves tc null, so the later createTopicSession fails
		// inside the next try and reaches ExceptionUtils.handleException.
		try {
			topicConnectionFactory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:comp/env/jms/MyTopicConnection");
			tc = topicConnectionFactory.createTopicConnection();
		} catch (Exception e) {
			// ignore it
		}

		try {
		
			Topic topic = (Topic) EJBHomeHolder.getHome("java:comp/env/jms/" + topicId);
			
			ts = tc.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);
			TopicPublisher tp = ts.createPublisher(topic);
			// Non-persistent delivery is set on the publisher, whose mode governs what publish
			// applies.
			tp.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			
			Message msg = ts.createMessage();
			
			// Each MessageBean key becomes a JMS property; JMS accepts only primitive wrappers and
			// String, so other values make setObjectProperty throw, which goes to handleException.
			for (Enumeration keys = messageBataObject.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				msg.setObjectProperty(key, messageBataObject.getObjectProperty(key));
			}
			
			msg.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);

			tp.publish(msg);
			
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			// Session then connection are closed, each ignoring its own close failure so one
			// cannot prevent the other.
			if (ts != null) {
				try {
					ts.close();
					ts = null;
				} catch (Exception e) {
					// ignore it
				}
			}
		
			if (tc != null) {
				try {
					tc.close();
					tc = null;
				} catch (Exception e) {
					// ignore it
				}
			}
		
			topicConnectionFactory = null;
		}
	}
}
