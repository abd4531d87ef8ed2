/*
 * Plain holder for the JMS connection, session and subscriber of one topic subscription and its
 * registry id, all null until set. JmsHolder stores it under that id, and TransactionController
 * later takes it out and passes the whole holder to MessageUtils.finallyUnregisterSubScriber.
 */
package valdator.roi.ejb.messaging.common;

import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * The connection, session and subscriber of one topic subscription, with its id in JmsHolder.
 */
public class MessageConnectionHolder {

    private TopicConnection topicConnection = null;
    private TopicSession topicSession = null;
    private TopicSubscriber topicSubscriber = null;
    /**
     * JmsHolder.addConnection returns the id without writing it here, so the caller has to set it.
     */
    private String jmsId = null;

    public TopicConnection getTopicConnection() {
        return topicConnection;
    }

    public void setTopicConnection(TopicConnection topicConnection) {
        this.topicConnection = topicConnection;
    }

    public TopicSession getTopicSession() {
        return topicSession;
    }

    public void setTopicSession(TopicSession topicSession) {
        this.topicSession = topicSession;
    }

    public TopicSubscriber getTopicSubscriber() {
        return topicSubscriber;
    }

    public void setTopicSubscriber(TopicSubscriber topicSubscriber) {
        this.topicSubscriber = topicSubscriber;
    }

    public String getJmsId() {
        return jmsId;
    }

    public void setJmsId(String jmsId) {
        this.jmsId = jmsId;
    }
}
