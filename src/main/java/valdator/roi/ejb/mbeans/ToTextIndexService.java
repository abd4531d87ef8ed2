/*
 * Collects object change events that arrive over JMS. It merges them per object id and writes them
 * to database tables that feed a text index build, then announces each build on a topic. start
 * schedules an InitializeTask every second until the system reports it has started. That task
 * opens a session, subscribes to four topics, loads the class names to skip, registers with the
 * event controller and schedules a write of pending ids every second. onMessage lets only one
 * thread at a time drain the message queue into idList, which it shares with writeToTextIndexTable
 * under idList's own lock. A build runs when the buffered count passes a configured limit or when
 * the min or max wait timer thread expires; stop cancels the timers and unsubscribes.
 */
package valdator.roi.ejb.mbeans;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ToTextIndexService implements ToTextIndexServiceMBean, MessageListener, JMSEventListenerInterface {
    /**
     * Holders returned by registerSubScriber, one per subscribed topic, kept so disconnectEvents
     * can unregister each of them.
     */
    private Vector messageConnectionHolders = new Vector();
    private boolean isStarted = false;
    /**
     * FIFO of received messages not yet handled; it is touched only through the synchronized
     * queueing method.
     */
    private Vector queue = new Vector();
    /**
     * Messages accepted since the last reset, compared with the buffered-documents limit; set back
     * to 0 by a burst build and by IndexTimerTask before it builds.
     */
    private int amount = 0;
    /**
     * Upper-cased class names whose events are ignored; only the keys matter, each value is an
     * empty string.
     */
    private Hashtable notIndexHash = new Hashtable();
    /**
     * Pending ToTextIndexInfoBean entries waiting to be written; every access synchronizes on the
     * list itself.
     */
    private ArrayList idList = new ArrayList();
    /**
     * Thread for the minimum wait; it is replaced rather than restarted when it ends, is cancelled
     * or the configured wait changes.
     */
    private IndexTimerTask timerTask = null;
    private IndexTimerTask timerTaskMax = null;
    /**
     * Daemon timer that repeats InitializeTask; InitializeTask cancels it once its setup succeeds.
     */
    private Timer initTimer = null;
    private Timer toIndexTimer = null;
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    /**
     * Static and shared by all instances; while true, onMessage unsubscribes instead of
     * processing, and connectEvents sets it back to false.
     */
    public static boolean killTest = false;
    private long minIndexTime = 0L;
    private SessionController sessionController = null;
    /**
     * Wait times in seconds last used to create the timers, compared with the current properties
     * to spot a changed configuration.
     */
    private long lastIndexMaxWaitTime = 0L;
    private long lastIndexMinWaitTime = 0L;
    /**
     * Diagnostic counters that writeToTextIndexTable prints: received messages, dequeued messages,
     * entries processed for writing, and entries already present in their table.
     */
    public static long inDocCountQ = 0L;
    public static long inDocCount = 0L;
    public static long sameDocCount = 0L;
    public static long procDocCount = 0L;

    /**
     * Waits one second, then retries initialization every second; the Timer is a daemon, so it
     * does not keep the JVM alive.
     */
    public void start() {
        System.err.println("---------- Starting ToTextIndex Service -------------");

        try {
            ToTextIndexService.InitializeTask initTask = new ToTextIndexService.InitializeTask(this);
            initTask.setJmsEventListener(this);
            this.initTimer = new Timer(true);
            this.initTimer.schedule(initTask, 1000L, 1000L);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    public void stop() {
        System.err.println("---------- Stopping ToTextIndex Service  -------------");
        // Under the synchronizer, so an InitializeTask in progress finishes before the cleanup.
        synchronized (ServiceUtils.synchronizer) {
            if (this.initTimer != null) {
                this.initTimer.cancel();
            }
            if (this.toIndexTimer != null) {
                this.toIndexTimer.cancel();
            }
            if (this.timerTaskMax != null) {
                this.timerTaskMax.cancel();
            }

            if (this.timerTask != null) {
                this.timerTask.cancel();
            }

            this.disconnectEvents();
            if (this.jmsBean != null) {
                this.jmsBean.setRemoveEvent(true);
            }
        }
    }

    /**
     * Subscribes this listener to the four change topics. If one registration throws, the holders
     * already added stay in the list for disconnectEvents.
     */
    private void connectEvents() {
        try {
            killTest = false;
            MessageUtils messageUtils = new MessageUtils();
            this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateObjectListener"));
            this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updatePathListener"));
            this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "createObjectListener"));
            this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "deleteObjectListener"));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * A failure to unregister one holder is ignored so the rest are still tried; the list is then
     * cleared so a following connectEvents starts empty.
     */
    private void disconnectEvents() {
        int len = this.messageConnectionHolders.size();
        MessageUtils mu = new MessageUtils();

        for (int i = 0; i < len; ++i) {
            try {
                MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) this.messageConnectionHolders.elementAt(i);
                mu.unregisterSubScriber(messageConnectionHolder);
            } catch (Exception e) {
            }
        }

        this.messageConnectionHolders.clear();
    }

    public void reconnectEvent() {
        this.disconnectEvents();
        this.connectEvents();
    }

    /**
     * Depends on InitializeTask having completed, because eventController and jmsBean are only
     * assigned there.
     */
    public void sendCheckEvent() {
        this.eventController.sendMyEvent(this.jmsBean, "updateObjectListener");
    }

    // Returns true if processing is already running, otherwise marks it as running.
    private synchronized boolean isStarted() {
        if (this.isStarted) {
            return true;
        } else {
            this.isStarted = true;
            return false;
        }
    }

    // A non-null message is enqueued; null dequeues and returns the next message.
    private synchronized Message queueing(Message msg) {
        if (msg != null) {
            // Messages the controller reports as this service's own event are dropped; until
            // initialization sets eventController, every message is queued.
            if (this.eventController == null || !this.eventController.checkMyEvent(this.jmsBean, msg)) {
                this.queue.addElement(msg);
            }

            return null;
        } else {
            Message nextMessage = null;
            if (this.queue.size() > 0) {
                nextMessage = (Message) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }

            return nextMessage;
        }
    }

    /**
     * Every call enqueues its message. Only the thread that claims isStarted drains the queue,
     * including messages other threads add meanwhile; the others return right after enqueueing.
     */
    public void onMessage(Message msg) {
        if (killTest) {
            System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
            this.disconnectEvents();
        } else {
            ++inDocCountQ;
            this.queueing(msg);
            if (!this.isStarted()) {
                try {
                    while ((msg = this.queueing(null)) != null) {
                        try {
                            ++inDocCount;
                            // The session is created on first use and reconnected if needed on
                            // later messages.
                            this.connect();
                            // Properties are read again for each message, so changed limits and
                            // wait times apply to the next message.
                            LuceneProperties lp = new LuceneProperties(this.sessionController);
                            Object doNotIndex = msg.getObjectProperty("doNotIndex");
                            // Messages carrying a doNotIndex property are skipped entirely and do
                            // not count towards amount.
                            if (doNotIndex == null) {
                                ++this.amount;
                                // The value property must hold a Long id and eventType a String;
                                // otherwise the cast or the equals call below throws, and the
                                // message is dropped by a catch.
                                Long id = (Long) msg.getObjectProperty("value");
                                String eventType = (String) msg.getObjectProperty("eventType");
                                String className = null;

                                try {
                                    className = (String) msg.getObjectProperty("className");
                                } catch (Exception e) {
                                }

                                // A message without a className, or whose upper-cased class name
                                // is not in notIndexHash, is processed.
                                if (className == null || className == null || !this.notIndexHash.containsKey(className.toUpperCase())) {
                                    try {
                                        boolean add = true;
                                        // An eventType outside the four topic names keeps type 0.
                                        int eventTypeI = 0;
                                        if (eventType.equals("deleteObjectListener")) {
                                            eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_DELETE;
                                        } else if (eventType.equals("updateObjectListener")) {
                                            eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_UPDATE;
                                        } else if (eventType.equals("createObjectListener")) {
                                            eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_CREATE;
                                        } else if (eventType.equals("updatePathListener")) {
                                            eventTypeI = ToTextIndexInfoBean.EVENT_TYPE_UPDATEPATH;
                                        }

                                        ToTextIndexInfoBean tti;
                                        synchronized (this.idList) {
                                            int len = this.idList.size();

                                            for (int i = 0; i < len; ++i) {
                                                tti = (ToTextIndexInfoBean) this.idList.get(i);
                                                if (tti.getId() == id.longValue()) {
                                                    add = false;
                                                    // An existing entry for the same id is replaced only
                                                    // when the new type differs, the old type is not
                                                    // delete, and the new type constant is numerically
                                                    // smaller. A pending delete therefore absorbs every
                                                    // later event for that id.
                                                    if (eventTypeI != tti.getEventType() && tti.getEventType() != ToTextIndexInfoBean.EVENT_TYPE_DELETE && eventTypeI < tti.getEventType()) {
                                                        this.idList.remove(i);
                                                        add = true;
                                                    }
                                                    break;
                                                }
                                            }

                                            if (add) {
                                                tti = new ToTextIndexInfoBean();
                                                tti.setEventType(eventTypeI);
                                                tti.setId(id.longValue());
                                                // Only delete events are flagged for removal, which
                                                // later turns the stored id negative.
                                                tti.setRemove(eventTypeI == ToTextIndexInfoBean.EVENT_TYPE_DELETE);
                                                this.idList.add(tti);
                                            }
                                        }

                                        // Burst case: with a limit of 100, the 101st accepted
                                        // message cancels both timers, resets the count and starts
                                        // a build on a new thread.
                                        if (this.amount > lp.getBuildIndexBufferdDocuments()) {
                                            if (this.timerTask != null) {
                                                this.timerTask.cancel();
                                            }

                                            if (this.timerTaskMax != null) {
                                                this.timerTaskMax.cancel();
                                            }

                                            this.amount = 0;
                                            ToIndexThread tit = new ToIndexThread(this);
                                            tit.start();
                                        } else {
                                            // A new timer is created when the configured wait
                                            // changed, or when there is none, or when the previous
                                            // one has ended or was cancelled (by a burst above; it
                                            // may still be asleep, but will not build the index).
                                            if (this.lastIndexMinWaitTime != lp.getBuildIndexMinWaitTime() || this.timerTask == null || this.timerTask.isEnded() || this.timerTask.isCanceled()) {
                                                if (this.timerTask != null) {
                                                    this.timerTask.cancel();
                                                }

                                                this.lastIndexMinWaitTime = lp.getBuildIndexMinWaitTime();
                                                // The configured wait is in seconds; 30 becomes
                                                // 30000 ms. A running timer is not restarted by
                                                // later messages, so it fires a fixed time after the
                                                // message that created it.
                                                this.timerTask = new IndexTimerTask(this, this.lastIndexMinWaitTime * 1000L, "MinWaitTime");
                                                this.timerTask.start();
                                            }

                                            // Same rule for the maximum wait, tracked separately
                                            // so both the min and the max thread can be running at
                                            // once.
                                            if (this.lastIndexMaxWaitTime != lp.getBuildIndexMaxWaitTime() || this.timerTaskMax == null || this.timerTaskMax.isEnded() || this.timerTaskMax.isCanceled()) {
                                                if (this.timerTaskMax != null) {
                                                    this.timerTaskMax.cancel();
                                                }

                                                this.lastIndexMaxWaitTime = lp.getBuildIndexMaxWaitTime();
                                                this.timerTaskMax = new IndexTimerTask(this, this.lastIndexMaxWaitTime * 1000L, "MaxWaitTime");
                                                this.timerTaskMax.start();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (Exception jmsE) {
                            jmsE.printStackTrace();
                        }
                    }
                } finally {
                    // Reset in finally so an error thrown during draining does not stop later
                    // messages from being drained.
                    this.isStarted = false;
                }
            }

        }
    }

    /**
     * The first call logs in with the system user from RoiProperties. A failure is swallowed and
     * leaves sessionController null, so the next call tries again.
     */
    private void connect() throws Exception {
        if (this.sessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("TextIndexService");
                this.sessionController = SessionController.connect(credential);
            } catch (Exception e) {
            }
        } else {
            this.sessionController.reconnectIfNeeded();
        }

    }

    /**
     * Pending ids are written to the tables before the textIndexListener topic is told to index,
     * so listeners see the rows when the notice arrives.
     */
    private void buildIndex() throws Exception {
        this.writeToTextIndexTable();
        MessageUtils messageUtils = new MessageUtils();
        MessageBean mb = new MessageBean();
        mb.setObjectProperty("value", "index");
        mb.setObjectProperty("eventType", "textIndexListener");
        messageUtils.publishToTopic("textIndexListener", mb, true);
    }

    /**
     * Takes a snapshot and clears idList under the lock, so new events can pile up while the
     * database work runs outside the lock.
     */
    private void writeToTextIndexTable() throws Exception {
        ArrayList idListClone = null;
        synchronized (this.idList) {
            idListClone = (ArrayList) this.idList.clone();
            this.idList.clear();
        }

        RoiTransactionHandler rth = null;
        int len = idListClone.size();
        PreparedStatement ps = null;
        PreparedStatement psel = null;
        String insert = null;
        Connection conn = null;
        ConnectionUtils cu = new ConnectionUtils(null);
        // Nothing is logged or opened when there are no pending entries.
        if (len > 0) {
            System.out.println("writeToTextIndexTable: " + len + ", inDocCountQ: " + inDocCountQ + ", inDocCount: " + inDocCount + ", procDocCount: " + procDocCount + ", sameDocCount: "
                    + sameDocCount);

            try {
                rth = new RoiTransactionHandler();
                // All inserts share one transaction; rth is set to null after end(), so the abort
                // in finally runs only when end() was not reached.
                rth.begin();
                conn = cu.getConnection();

                for (int i = 0; i < len; ++i) {
                    ++procDocCount;
                    ToTextIndexInfoBean tti = null;

                    try {
                        // The head entry is removed from the snapshot as it is taken, so after a
                        // failure the snapshot holds only entries not yet consumed.
                        tti = (ToTextIndexInfoBean) idListClone.get(0);
                        idListClone.remove(0);
                    } catch (Exception e) {
                    }

                    if (tti != null) {
                        try {
                            int prio = 0;
                            // Update events go to TOTEXTINDEX1 and path updates to TOTEXTINDEX2;
                            // create, delete and unknown types go to TOTEXTINDEX.
                            String table = "TOTEXTINDEX";
                            if (tti.getEventType() == ToTextIndexInfoBean.EVENT_TYPE_UPDATE) {
                                prio = 1;
                                table = "TOTEXTINDEX1";
                            } else if (tti.getEventType() == ToTextIndexInfoBean.EVENT_TYPE_UPDATEPATH) {
                                prio = 2;
                                table = "TOTEXTINDEX2";
                            }

                            String select = "select * from " + table + " where ID = ?";
                            psel = conn.prepareStatement(select);
                            long id = tti.getId();
                            // removals are stored as negative ids
                            if (tti.isRemove()) {
                                // For example, a delete of id 42 is looked up and stored as -42.
                                id = -id;
                            }

                            psel.setLong(1, id);
                            ResultSet rs = psel.executeQuery();
                            // A row is inserted only when that id is not already in the table; an
                            // existing row just increments sameDocCount.
                            if (!rs.next()) {
                                insert = "insert into " + table + " (ID) values (?)";
                                ps = conn.prepareStatement(insert);
                                ps.setLong(1, id);
                                ps.execute();
                                ps.close();
                                ps = null;
                            } else {
                                ++sameDocCount;
                            }

                            rs.close();
                            rs = null;
                            psel.close();
                            psel = null;
                        } catch (Exception e) {
                            // A failure on one entry is printed and the loop moves on; that entry
                            // has already left the snapshot and is not put back.
                            e.printStackTrace(System.err);
                        }
                    }
                }

                rth.end();
                rth = null;
            } catch (Exception e) {
                e.printStackTrace(System.err);
                // Entries not yet consumed go back to idList for the next flush.
                synchronized (this.idList) {
                    this.idList.addAll(0, idListClone);
                }
            } finally {
                try {
                    if (ps != null) {
                        ps.close();
                    }

                    ps = null;
                    if (psel != null) {
                        psel.close();
                    }

                    psel = null;
                    // Statements are closed before the connection, and errors while closing are
                    // ignored so the abort below still runs.
                    cu.closeConnection();
                } catch (Exception e) {
                }

                try {
                    if (rth != null) {
                        rth.abort();
                    }
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * One-shot thread that sleeps for its delay and then builds the index unless cancelled. cancel
     * only sets a flag, so a sleeping thread still wakes on schedule and then skips the build.
     */
    private static class IndexTimerTask extends Thread {
        private long delay = 0L;
        private boolean waiting = true;
        private boolean canceled = false;
        private boolean ended = false;
        private String ident = null;
        private final ToTextIndexService service;

        private IndexTimerTask(ToTextIndexService service, long delay, String ident) {
            this.service = service;
            this.delay = delay;
            this.ident = ident;
            this.waiting = true;
            this.canceled = false;
        }

        public void waitAgain() {
            this.waiting = true;
        }

        public void cancel() {
            this.canceled = true;
        }

        public boolean isCanceled() {
            return this.canceled;
        }

        public boolean isEnded() {
            return this.ended;
        }

        public void run() {
            try {
                System.err.println("ToTextIndex: " + this.ident + ", waiting: " + this.delay + " milliseconds");

                // sleeps again as long as waitAgain() was called during the last sleep
                while (this.waiting && !this.canceled) {
                    this.waiting = false;
                    sleep(this.delay);
                }

                // Marked ended before the build, so onMessage can create a new timer while this
                // build is still running.
                this.ended = true;
                if (!this.canceled) {
                    // Resets the burst count so the buffered-documents limit is measured again
                    // from zero.
                    this.service.amount = 0;

                    try {
                        System.err.println("ToTextIndex: " + this.ident + ", starting buildIndex");
                        this.service.buildIndex();
                    } catch (Exception e) {
                    }
                }

                // Also flags itself cancelled after running, so either check in onMessage treats
                // the thread as finished.
                this.canceled = true;

            } catch (Exception e) {
            }
        }
    }

    /**
     * Run every second by toIndexTimer; it writes pending ids to the tables without publishing, so
     * a publication happens only through buildIndex.
     */
    private static class ToIndexTimerTask extends TimerTask {
        private final ToTextIndexService service;

        private ToIndexTimerTask(ToTextIndexService service) {
            this.service = service;
        }

        public void run() {
            try {
                this.service.writeToTextIndexTable();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Used for the burst case so the build runs off the message-handling thread; its exceptions
     * are swallowed.
     */
    private static class ToIndexThread extends Thread {
        private final ToTextIndexService service;

        private ToIndexThread(ToTextIndexService service) {
            this.service = service;
        }

        public void run() {
            try {
                this.service.buildIndex();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Repeats until ServiceUtils reports the system started, then performs the one-time setup
     * under the synchronizer that stop also holds.
     */
    private static class InitializeTask extends TimerTask {
        private JMSEventListenerInterface jmsEventListener;
        private final ToTextIndexService service;

        private InitializeTask(ToTextIndexService service) {
            this.service = service;
            this.jmsEventListener = null;
        }

        public void run() {
            if (ServiceUtils.systemStarted()) {
                synchronized (ServiceUtils.synchronizer) {
                    try {
                        this.service.connect();
                        this.service.connectEvents();
                        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(this.service.sessionController);
                        // Cancelled only after the session and subscriptions are set up; an
                        // exception thrown earlier in this block leaves the timer running, so
                        // setup is tried again a second later.
                        this.service.initTimer.cancel();
                        System.err.println("ToTextIndexService: Server is started, sessionController: " + this.service.sessionController);
                        String str = rpmd.getClassnameNotToTextindex();
                        if (str != null) {
                            // The names are upper-cased and split on commas, so "doc,folder"
                            // yields DOC and FOLDER, matching the upper-cased lookup in onMessage.
                            str = str.toUpperCase();
                            StringTokenizer st = new StringTokenizer(str, ",");

                            while (st.hasMoreElements()) {
                                String className = st.nextToken();
                                if (className != null && !this.service.notIndexHash.containsKey(className)) {
                                    this.service.notIndexHash.put(className, "");
                                }
                            }
                        }

                        this.service.jmsBean = new JMSEventListenerBean();
                        // start must set jmsEventListener before this runs, because its hashCode
                        // forms the bean id.
                        this.service.jmsBean.setId("ToTextIndexService_" + this.jmsEventListener.hashCode());
                        this.service.jmsBean.setJmsEventListener(this.jmsEventListener);
                        this.service.eventController = JMSEventController.getInstance();
                        this.service.eventController.registerListener(this.service.jmsBean);
                        ToIndexTimerTask indexTT = new ToIndexTimerTask(this.service);
                        // Created with the no-argument Timer constructor, which gives a non-daemon
                        // thread; the pending-id write starts after one second and repeats every
                        // second.
                        this.service.toIndexTimer = new Timer();
                        this.service.toIndexTimer.schedule(indexTT, 1000L, 1000L);
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }

                }
            }
        }

        public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
            this.jmsEventListener = jmsEventListener;
        }
    }
}
