/*
 * Rebuilds path index data for objects whose IDs are queued in the topathindex table, driven by
 * JMS events. start() schedules a timer task that polls once a second. Once ServiceUtils reports
 * the system started, the task subscribes to "pathIndexListener" and registers a
 * JMSEventListenerBean with the JMSEventController. Each event that is not this service's own
 * check event adds a token to an in-memory queue, and only one thread at a time drains it. The
 * drainer repeatedly takes the table row with the lowest SORTID, walks the object tree from that
 * row's ID, then deletes the row. The walk sends an update-path event for every object it reaches
 * and ends its shared transaction in batches.
 */
package valdator.roi.ejb.mbeans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This class creates path index values<br>
 * <br>
 * For an GlobalObject all subitems and all same site maintainObjects
 * get the complete path of the main folder path
 *
 */
public class PathIndexService implements PathIndexServiceMBean, MessageListener, JMSEventListenerInterface {
    /**
     * Lowercased class names, filled in start(). Objects of these classes still get an update
     * event, but their folder items and main-object dependents are not walked.
     */
    Hashtable notAllowedObjects = new Hashtable();
    /**
     * Incremented on every queueing() call, for adds and takes alike; its new value becomes the
     * token stored on an add.
     */
    private long count = 0;
    private boolean isStarted = false;
    private MessageConnectionHolder messageConnectionHolder = null;
    private SessionController sessionController = null;
    private Timer initTimer = null;
    /**
     * Pending event tokens. Only their presence matters, since each token triggers a full drain of
     * the table.
     */
    private Vector queue = new Vector();
    private JMSEventListenerBean jmsBean = null; // for eventController
    private JMSEventController eventController = null;

    public static boolean killTest = false;
    /**
     * Objects visited since the last batch boundary; reset at the start of every walk.
     */
    private long amount = 0;
    /**
     * Transaction shared by pathWalker() and pathWalkerRec(). The recursion ends and replaces it
     * every batch, so the finally in pathWalker ends whichever instance is current.
     */
    private RoiTransactionHandler globalRTH = null;
    public static boolean stopTest = false;

    /**
     * Constructor for PathIndexService.
     */
    public PathIndexService() {
        super();
    }

    /**
     * Only schedules initialization: the 1000 ms delay and period make the task poll once a
     * second, and no event subscription exists until it succeeds.
     */
    public void start() {
        System.out.println("---------- Starting Path Index Service -------------");
        try {
            notAllowedObjects.put("DocumentTextObject".toLowerCase(), "");
            notAllowedObjects.put("PreviewImage".toLowerCase(), "");
            InitializeTask initTask = new InitializeTask(this);
            initTask.setJmsEventListener(this);
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void stop() {
        System.out.println("---------- Stopping Path Index Service -------------");
        // Under the synchronizer, so an InitializeTask in progress finishes before the cleanup.
        synchronized (ServiceUtils.synchronizer) {
            if (initTimer != null) {
                initTimer.cancel();
            }
            try {
                disconnectEvents();
            } catch (Exception ee) {
            }
            // jmsBean stays null when initialization never completed, and in that case nothing was
            // registered to remove.
            if (jmsBean != null) {
                jmsBean.setRemoveEvent(true);
            }
        }
    }
    /**
     * Subscribes this object as the JMS listener for "pathIndexListener". A failure is only logged
     * and leaves messageConnectionHolder unchanged.
     */
    private void connectEvents() {
        try {
            MessageUtils messageUtils = new MessageUtils();
            messageConnectionHolder = messageUtils.registerSubScriber(this, "pathIndexListener");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Unsubscribe errors are swallowed, so stop() and reconnectEvent() carry on even when no
     * subscription exists.
     */
    private void disconnectEvents() {
        try {
            MessageUtils mu = new MessageUtils();
            mu.unregisterSubScriber(messageConnectionHolder);
        } catch (Exception f) {
        }
    }

    public void reconnectEvent() {
        disconnectEvents();
        connectEvents();
    }

    /**
     * Sends an event tagged with jmsBean, which onMessage() recognises through checkMyEvent() and
     * ignores. Both fields are null until initialization has completed.
     */
    public void sendCheckEvent() {
        eventController.sendMyEvent(jmsBean, "pathIndexListener");
    }

    /*
  *  * * * * * * * * * * * * * * *
  * Event and queue functions
  *  * * * * * * * * * * * * * * *
  */
    private synchronized boolean isStarted() {
        if (isStarted) {
            return true;
        }
        isStarted = true;
        return false;
    }


    /**
     * Single synchronized entry for both sides of the queue. A non-null argument appends a token
     * and returns null; null removes and returns the oldest token, or null when none is left.
     * Example: two events before any drain store tokens 1 and 2; the drainer takes 1, then 2, then
     * gets null and stops.
     */
    private synchronized Long queueing(Long countL) {
        count++;
        if (countL != null) {
            queue.addElement(new Long(count));
            return null;
        } else {
            Long nextCount = null;
            if (queue.size() > 0) {
                nextCount = (Long) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            return nextCount;
        }
    }

    /**
   * onMessage method for receiving the event.
   *
   * @param msg
   */
    public void onMessage(Message msg) {

        // Events arriving before initialization (eventController still null) are processed as
        // well; only this service's own check events are dropped.
        if (eventController == null || !eventController.checkMyEvent(jmsBean, msg)) {
            System.out.println("==== Path Index Service, got event ====");
            Long countL = new Long(count);
            queueing(countL);
            if (!isStarted()) {
                RoiTransactionHandler rth = null;
                // Each token runs the inner loop until the table yields no row, so tokens queued
                // during a pass mostly cause one more pass that finds nothing.
                while ((countL = queueing(null)) != null) {
                    Connection conn = null;
                    ConnectionUtils cu = new ConnectionUtils(null);
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        boolean hasMore = true;
                        while (hasMore) {
                            connect();
                            conn = cu.getConnection();
                            // On an empty table MIN returns SQL NULL, which getLong reads as 0.
                            // The next query then runs for SORTID 0 and ends the pass unless some
                            // row has that value.
                            String minSelect = "select min(SORTID) from topathindex";
                            ps = conn.prepareStatement(minSelect);
                            rs = ps.executeQuery();
                            long minSortId = -1;
                            if ((rs != null) && rs.next()) {
                                minSortId = rs.getLong(1);
                            }
                            rs.close();
                            ps.close();
                            rs = null;
                            ps = null;

                            if (minSortId >= 0) {
                                String select = "select ID,SORTID from topathindex where SORTID = ? ";
                                long id = -1;

                                ps = conn.prepareStatement(select);
                                ps.setLong(1, minSortId);
                                rs = ps.executeQuery();
                                if ((rs != null) && rs.next()) {
                                    id = rs.getLong(1);
                                }
                                rs.close();
                                ps.close();
                                rs = null;
                                ps = null;
                                // The connection is released before the walk, which may take long
                                // and reads its data through the session controller.
                                cu.closeConnection();
                                conn = null;

                                // A row whose ID is 0 or less ends the pass and is left in the
                                // table.
                                if (id > 0) {
                                    pathWalker(id);
                                    connect();
                                    conn = cu.getConnection();
                                    rth = new RoiTransactionHandler();
                                    rth.begin();
                                    try {
                                        // The row is deleted only after the walk returned
                                        // normally. If pathWalker throws, the catch below ends
                                        // this token's pass and the row stays for a later event.
                                        ps = conn.prepareStatement("delete from topathindex where ID=?");
                                        ps.setLong(1, id);
                                        ps.execute();
                                        ps.close();
                                        ps = null;
                                        rth.end();
                                        rth = null;
                                    } finally {
                                        // rth is still set only when the delete or end failed, so
                                        // only then is the transaction aborted.
                                        if (rth != null) {
                                            rth.abort();
                                        }
                                        if (conn != null) {
                                            cu.closeConnection();
                                            conn = null;
                                        }
                                    }
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                            }
                            if (conn != null) {
                                cu.closeConnection();
                                conn = null;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace(System.err);
                    } finally {
                        // try to close resultset, statement and connection
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e1) {
                            }
                        }
                        rs = null;
                        if (ps != null) {
                            try {
                                ps.close();
                            } catch (Exception e1) {
                            }
                        }
                        ps = null;
                        try {
                            if (conn != null) {
                                cu.closeConnection();
                            }
                        } catch (Exception e1) {
                        }
                    } // finally
                }
                // Cleared without the lock, letting the next incoming event start a new drain.
                isStarted = false;
            }
        }
    }

    /**
     * Walks from one object inside a fresh transaction. A failed lookup of the start object is
     * ignored and nothing is walked. Exceptions from the walk are logged and rethrown to
     * onMessage(), while the finally still ends the batch in progress.
     */
    private void pathWalker(long id) throws Exception {
        try {
            System.out.println("PathIndex: Begin PathWalk: " + id);
            amount = 0;
            globalRTH = new RoiTransactionHandler();
            globalRTH.begin();
            GlobalObjectClientBean startObject = null;
            try {
                startObject = sessionController.getGlobalObjectById(new Long(id));
            } catch (Exception e) {
            }
            if (startObject != null) {
                pathWalkerRec(startObject.getId(), null);
            }
            System.out.println("PathIndex: End PathWalk");
        } catch (Exception ee) {
            ee.printStackTrace(System.err);
            throw ee;
        } finally {
            try {
                if (globalRTH != null) {
                    globalRTH.end();
                }
            } catch (Exception ee) {
            }
        }
    }


    /**
     * Total objects visited by this instance across all walks; used only in the batch log line.
     */
    long globalAmount = 0;

    /**
     * Depth-first visit. Each object gets an update-path event; then, unless its class is
     * excluded, its folder items and every other global object whose main-object attribute points
     * to it are visited. ids holds IDs reached through main-object links along the current chain.
     * Folder items start again with null, so the set is not shared across folder branches.
     */
    private void pathWalkerRec(Long id, Hashtable ids) throws Exception {
        GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
        MessageUtils mu = new MessageUtils();
        mu.sendUpdatePathEvent(gocb, null);
        amount++;
        globalAmount++;
        // amount counts from 1, so the 101st object since the last reset ends the transaction and
        // begins a new one; amount then restarts at 0, splitting a large tree into batches of 101
        // objects.
        if (amount > 100) {
            String actFolder = null;
            try {
                actFolder = gocb.getAnyFolderPath();
            } catch (Exception e) {
            }
            System.out.println("PathIndex: commit for " + globalAmount + ", " + actFolder);

            globalRTH.end();
            globalRTH = new RoiTransactionHandler();
            globalRTH.begin();
            amount = 0;
        }
        if (!notAllowedObjects.containsKey(gocb.getClassName().toLowerCase())) {
            if (gocb instanceof FolderObjectClientBean) {
                GlobalObjectClientBean[] subItems = ((FolderObjectClientBean) gocb).getItems();
                if (subItems != null) {
                    // Only the IDs are kept and the array dropped, so each item is loaded again by
                    // ID when it is visited.
                    ArrayList subItemsId = new ArrayList();
                    int len = subItems.length;
                    for (int i = 0; i < len; i++) {
                        subItemsId.add(subItems[i].getId());
                    }
                    subItems = null;
                    for (int i = 0; i < len; i++) {
                        pathWalkerRec((Long) subItemsId.get(i), null);
                    }
                }
            }
            SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController,
            		GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, gocb, false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            if (socb != null) {
                int lenS = socb.length;
                for (int i = 0; i < lenS; i++) {
                    // Skips non-global results, excluded classes, the object itself and IDs
                    // already in ids. That last check stops a main-object cycle from recursing
                    // without end within one chain.
                    if ((socb[i] instanceof GlobalObjectClientBean) && !notAllowedObjects.containsKey(socb[i].getClassName().toLowerCase()) && (socb[i].getId().longValue() != gocb.getId().longValue())) {
                        if (ids == null) {
                            ids = new Hashtable();
                        }
                        if (!ids.containsKey(socb[i].getId())) {
                            ids.put(socb[i].getId(), "");
                            pathWalkerRec(socb[i].getId(), ids);
                        }
                    }
                }
            }
            socb = null;
        }
    }


    /**
     * Logs in once with the system credentials from RoiProperties and keeps the controller; later
     * calls only ask it to reconnect when needed. A failed login is rethrown and leaves
     * sessionController null, so the next call tries again.
     */
    private void connect() throws Exception {
        if (sessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("PathIndexService");
                sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                e.printStackTrace(System.err);
                throw e;
            }
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    /**
   * Initialize class with Timer, so we make shure that all services
   * are started.
   */
    private static class InitializeTask extends TimerTask {
        private JMSEventListenerInterface jmsEventListener;
        private final PathIndexService service;

        private InitializeTask(PathIndexService service) {
            this.service = service;
            this.jmsEventListener = null;
        }

        public void run() {
            if (ServiceUtils.systemStarted()) {
                synchronized (ServiceUtils.synchronizer) {
                    System.out.println("PathIndexService: Server is started");
                    service.initTimer.cancel();
                    try {
                        service.connectEvents();
                        service.jmsBean = new JMSEventListenerBean();
                        // The ID embeds the listener's hash code; start() sets the service itself
                        // as listener before scheduling. If it were unset this line would throw,
                        // and because the timer is already cancelled the setup would not be
                        // retried.
                        service.jmsBean.setId("PathIndexService_" + jmsEventListener.hashCode());
                        service.jmsBean.setJmsEventListener(jmsEventListener);
                        service.eventController = JMSEventController.getInstance();
                        service.eventController.registerListener(service.jmsBean);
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
