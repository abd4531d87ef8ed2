/*
 * Remote EJB contract for publishing a MessageBean's properties to the topic named by topicId,
 * with or without a transaction.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.messaging.common.MessageBean;

import javax.ejb.EJBObject;

/**
 * This is the remote interface for the EventAgent enterprise bean, which publishes a message to a
 * topic.
 */
public interface EventAgentRemote extends EJBObject {

    public void sendEvent(String topicId, MessageBean messageBean, boolean transacted) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Keeps the transacted parameter of sendEvent, so the two calls share one argument list.
     */
    public void sendEventNotTransacted(String topicId, MessageBean messageBean, boolean transacted) throws java.rmi.RemoteException, java.lang.Exception;
}
