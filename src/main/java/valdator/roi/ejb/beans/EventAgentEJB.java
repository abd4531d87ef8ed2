package valdator.roi.ejb.beans;

import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind ejb/EventAgent: publishes a message to a topic of the JMS provider
 * (MessageUtils.sendThroughEJB). The message goes out at once, not with the commit of the
 * caller's transaction.
 */
public class EventAgentEJB implements SessionBean {

    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
    }

    public void sendEvent(String topicId, MessageBean messageBean, boolean transacted) throws Exception {
        new MessageUtils().sendThroughEJB(topicId, messageBean, false);
    }

    public void sendEventNotTransacted(String topicId, MessageBean messageBean, boolean transacted) throws Exception {
        new MessageUtils().sendThroughEJB(topicId, messageBean, false);
    }
}
