/*
 * A single lazily created instance runs a daemon timer that walks the registered listener beans
 * every 60 seconds. Listeners publish check events carrying their id through sendMyEvent and pass
 * each incoming message to checkMyEvent, which flags the matching bean as received. At the next
 * tick, a bean without that flag is reconnected. Every bean then has its flag cleared and is asked
 * for a new check event. Beans marked for removal are dropped at the tick.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;

/**
 * Watches the registered JMS listeners: each period it asks every listener to send a check event
 * to its own topic and reconnects those whose check event of the last period did not arrive.
 */
public class JMSEventController {

    /**
     * Message property that marks a check event; its value is the id of the listener bean.
     */
    public static final String CHECK_EVENT_PROPERTY = "JMSEventControllerCheckId";

    /**
     * Period in milliseconds, used for both the first run and every repeat.
     */
    private static final long CHECK_PERIOD = 60000;

    private static JMSEventController instance = null;

    /**
     * Listener beans keyed by id. Registering a bean again under the same id replaces the old
     * entry.
     */
    private Hashtable listeners = new Hashtable();

    private Timer timer = null;

    private JMSEventController() {
        // Runs on a daemon thread, so the timer does not keep the JVM alive.
        timer = new Timer("JMSEventController", true);
        timer.schedule(new CheckTask(), CHECK_PERIOD, CHECK_PERIOD);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and one timer.
     */
    public static synchronized JMSEventController getInstance() {
        if (instance == null) {
            instance = new JMSEventController();
        }
        return instance;
    }

    public void registerListener(JMSEventListenerBean bean) {
        // Marked received at registration, so the first tick does not reconnect a listener that
        // has had no chance to answer yet.
        bean.setEventReceived(true);
        listeners.put(bean.getId(), bean);
    }

    /**
     * Publishes a check event for the bean to the topic.
     */
    public void sendMyEvent(JMSEventListenerBean bean, String topicId) {
        try {
            MessageBean messageBean = new MessageBean();
            // The bean id goes into the check property so checkMyEvent can tell whose event came
            // back. eventType carries the topic id.
            messageBean.setObjectProperty(CHECK_EVENT_PROPERTY, bean.getId());
            messageBean.setObjectProperty("eventType", topicId);
            new MessageUtils().publishToTopic(topicId, messageBean, false);
        } catch (Exception e) {
            // A failed publish is only printed, so a lost check event shows up later as a
            // reconnect at the next tick.
            e.printStackTrace(System.err);
        }
    }

    /**
     * True if the message is a check event (of any listener); the bean's own check event marks
     * it as received.
     */
    public boolean checkMyEvent(JMSEventListenerBean bean, Message msg) {
        try {
            Object checkId = msg.getObjectProperty(CHECK_EVENT_PROPERTY);
            if (checkId == null) {
                return false;
            }
            // Another listener's check event returns true without touching this bean, so a caller
            // can skip every check event it receives.
            if (checkId.equals(bean.getId())) {
                bean.setEventReceived(true);
            }
            return true;
        } catch (Exception e) {
            // A failing property read makes the message count as an ordinary event.
            return false;
        }
    }

    private class CheckTask extends TimerTask {

        public void run() {
            // The Enumeration from Hashtable.elements is not fail-fast, so removing a bean during
            // the walk does not throw.
            Enumeration beans = listeners.elements();
            while (beans.hasMoreElements()) {
                JMSEventListenerBean bean = (JMSEventListenerBean) beans.nextElement();
                if (bean.isRemoveEvent()) {
                    listeners.remove(bean.getId());
                    continue;
                }
                try {
                    // Example: if the check requested at tick T came back, its flag is set and
                    // tick T+1 skips the reconnect. If it never arrived, tick T+1 reconnects.
                    if (!bean.isEventReceived()) {
                        bean.getJmsEventListener().reconnectEvent();
                    }
                    // Cleared before the new check is requested, so an answer arriving during
                    // sendCheckEvent still counts at the next tick.
                    bean.setEventReceived(false);
                    bean.getJmsEventListener().sendCheckEvent();
                } catch (Exception e) {
                    // A failure for one listener is printed and the loop goes on with the rest.
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
