/*
 * Links JMS to the HTTP session. The constructor subscribes, stores an empty update list and then
 * stores itself in the session; onMessage appends ids; and leaving the session ends the
 * subscription. Vector's own synchronization covers the appends made on the message thread while
 * request threads read the list.
 */
package valdator.roiwebui.ejb.messageing.listener;

import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Subscribes to folder changes and refreshes the folder tree of the HTTP session: the ids of
 * objects whose path changed (topic updatePathListener) are collected in the session attribute
 * FolderTreeUpdates (a Vector of Long), which the tree reads and empties. The listener is kept in
 * the session and unsubscribes when it leaves the session.
 */
public class FolderTreeUpdateListener implements MessageListener, HttpSessionBindingListener
{
    /** Session attribute holding the listener. */
    public static final String SESSION_KEY = "FolderTreeUpdateListener";

    /** Session attribute holding the ids of the changed objects. */
    public static final String UPDATES_KEY = "FolderTreeUpdates";

    private HttpSession session = null;

    private MessageConnectionHolder connectionHolder = null;

    public FolderTreeUpdateListener(HttpSession session)
    {
        this.session = session;
        try {
            // Subscribes first, so if this fails neither session attribute is set.
            connectionHolder = new MessageUtils().registerSubScriber(this, "updatePathListener");
            session.setAttribute(UPDATES_KEY, new Vector());
            // Storing itself makes the container call valueUnbound when the attribute is replaced
            // or the session ends, and that call unsubscribes.
            session.setAttribute(SESSION_KEY, this);
        } catch (Exception e) {
            // without messaging the tree is only rebuilt when it is loaded again
            e.printStackTrace(System.err);
            // Releases a subscription that was already made when a later step fails.
            unsubscribe();
        }
    }

    public void onMessage(Message message)
    {
        try {
            Vector updates = (Vector) session.getAttribute(UPDATES_KEY);
            Object value = message.getObjectProperty("value");
            // Messages without a "value" property are ignored. Values that are not Long are parsed
            // from their text, so "17" becomes 17L, and text that cannot be parsed is only
            // printed.
            if (updates != null && value != null) {
                updates.add(value instanceof Long ? value : Long.valueOf(value.toString()));
            }
        } catch (IllegalStateException e) {
            // session invalidated
            unsubscribe();
        } catch (JMSException e) {
            e.printStackTrace(System.err);
        } catch (NumberFormatException e) {
            e.printStackTrace(System.err);
        }
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        unsubscribe();
    }

    /**
     * Synchronized and clears the holder, so calls from both onMessage and valueUnbound unregister
     * only once.
     */
    private synchronized void unsubscribe()
    {
        if (connectionHolder != null) {
            try {
                new MessageUtils().finallyUnregisterSubScriber(connectionHolder);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            connectionHolder = null;
        }
    }
}
