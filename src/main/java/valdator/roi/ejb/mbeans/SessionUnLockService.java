/*
 * Runs a local socket listener that turns incoming session ids into unlocks of the global objects
 * locked for those sessions. start() schedules InitializeTask every second on a daemon timer; once
 * ServiceUtils reports the system started and a SessionController connects, the task cancels the
 * timer, starts SocketThread, and in one transaction clears every session lock and deactivates
 * stale session records. SocketThread hands each accepted connection to an EventThread that reads
 * one line, either "finish" to stop listening or a session id for onMessage. onMessage queues ids
 * so that only one thread at a time drains them, each id in its own transaction. stop() stops the
 * listener by sending "finish" to its own port.
 */
package valdator.roi.ejb.mbeans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * this Class listen to events and unlock objects
 */
public class SessionUnLockService implements SessionUnLockServiceMBean {

    /**
     * True while some thread is draining the queue in onMessage; set by isStarted() and cleared by
     * queueing(null) once the queue is empty.
     */
    private boolean isStarted = false;
    private SessionController sessionController = null;
    /**
     * Checked by SocketThread after each accept; cleared by stop() and by an EventThread that
     * reads "finish".
     */
    protected boolean listenActive = true;
    /**
     * Pending session id strings in arrival order, touched only inside the synchronized queueing
     * method.
     */
    private Vector queue = new Vector();
    private Timer initTimer = null;
    private ServerSocket serverSocket = null;

    /**
     * Session id of this service's own controller connection, set by connect(); events for this id
     * are skipped so the service does not unlock its own locks.
     */
    private long mySessionId = 0;

    public SessionUnLockService() {
    }

    /**
     * The first run comes one second after scheduling and later runs every second until
     * InitializeTask cancels the timer; the daemon timer thread does not keep the JVM alive.
     */
    public void start() {
        System.err.println("---------- Starting Session UnLock Service -----------");
        try {
            listenActive = true;
            InitializeTask initTask = new InitializeTask(this);
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Connecting to the service's own port makes the blocked accept() return so an EventThread can
     * read "finish" and close the server socket; if nothing listens, the connect fails and the
     * exception is ignored.
     */
    public void stop() {
        System.err.println("---------- Stopping Session UnLock Service -----------");
        listenActive = false;
        if (initTimer != null) {
            initTimer.cancel();
        }
        try {
            Socket socket = new Socket("localhost", new RoiProperties().getSessionUnlockPort());
            OutputStream os = socket.getOutputStream();
            os.write(("finish" + "\n").getBytes());
            os.flush();
            // the listener closes the connection once its server socket is closed
            socket.setSoTimeout(5000);
            // Blocks for at most five seconds waiting for the listener to close this connection,
            // so stop() usually returns after listening has ended.
            socket.getInputStream().read();
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Test-and-set under the instance lock: the first caller gets false and becomes the draining
     * thread, later callers get true until the queue empties.
     */
    private synchronized boolean isStarted() {
        if (isStarted) {
            return true;
        }
        isStarted = true;
        return false;
    }

    /**
     * With a message it appends and returns null; with null it removes and returns the head. The
     * lock is shared with isStarted(), so the flag reset on an empty queue cannot interleave with
     * an enqueue. For example, if "7" arrives while "5" is processed, the second caller sees true
     * and returns, and the draining thread picks up "7" next.
     */
    private synchronized String queueing(String msg) {
        if (msg != null) {
            queue.addElement(msg);
            return null;
        } else {
            String nextMessage = null;
            if (queue.size() > 0) {
                nextMessage = (String) queue.elementAt(0);
                queue.removeElementAt(0);
            } else {
                isStarted = false;
            }
            return nextMessage;
        }
    }

    /**
     * Every caller enqueues its id, but only the caller that wins isStarted() loops, handling its
     * own id and any queued meanwhile, so ids are processed one at a time in arrival order.
     */
    public void onMessage(String sessionId) {
        System.err.println("==== UnLock Service, got event ====");
        queueing(sessionId);
        System.err.println("UnlockService: after queuing");
        if (!isStarted()) {
            RoiTransactionHandler rth = null;
            while ((sessionId = queueing(null)) != null) {
                System.err.println("UnlockService: in while");
                try {
                    System.err.println("UnlockService: get sessionId");
                    System.err.println("Unlocking all objects for sessionId: " + sessionId);
                    System.err.println("MySessionId is: " + mySessionId);

                    // A non-numeric line makes the Long parse throw here; the Throwable catch
                    // prints it and the loop moves on to the next id.
                    if (mySessionId == new Long(sessionId).longValue()) {
                        System.err.println("that was my session id, doing nothing");
                    } else {

                        System.err.println("UnlockService: connecting");
                        // Connects lazily on the first event or asks an existing controller to
                        // reconnect if needed.
                        connect();
                        System.err.println("UnlockService: connected");

                        rth = new RoiTransactionHandler();
                        rth.begin();

                        System.err.println("UnlockService: start unlocking");
                        unLockGlobalObjects(new Long(sessionId));
                        System.err.println("UnlockService: completed");
                        // Runs in the same transaction as the unlocks, so both commit together at
                        // end().
                        setSessionNotActive(new Long(sessionId));
                        rth.end();
                        // Clearing the handler after end() tells the finally block the transaction
                        // committed; it aborts only when an exception came first.
                        rth = null;
                        System.err.println("UnlockService: finished");

                    }
                } catch (Throwable e) {
                    e.printStackTrace(System.err);
                } finally {
                    if (rth != null) {
                        try {
                            rth.abort();
                            rth = null;
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the session record by id and marks it inactive; an unknown id returns null and
     * changes nothing.
     */
    private void setSessionNotActive(Long sessionId) throws Exception {
        System.err.println("SetSessionNotActive: " + sessionId);
        SessionInfoObjectClientBean sessionInfo = sessionController.getSessionInfoObject(sessionId);
        if (sessionInfo != null) {
            sessionInfo.setSiActive(false);
        }
        System.err.println("EndSetSessionNotActive: " + sessionId);
    }

    /**
     * A null id selects every global object whose lock state is "locked for session", which is the
     * start-up sweep; a concrete id selects only objects whose locked-for-session attribute equals
     * that id.
     */
    private void unLockGlobalObjects(Long sessionId) throws Exception {
        SuperObjectClientBean[] soArr = null;
        if (sessionId == null) {
        	soArr = sessionController.getSuperObjectByAttribute(sessionController,
                    GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, new Integer(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
        } else {
        	soArr =
        	sessionController.getSuperObjectByAttribute(sessionController,
                   GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, sessionId, false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
        }

        if (soArr != null) {
            int len = soArr.length;
            // Each object is unlocked in its own try, so a failed cast or unlock is printed and
            // the rest are still unlocked.
            for (int i = 0; i < len; i++) {
                try {
                    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) soArr[i];
                    System.err.println("Unlocking: " + globalObject.getName());
                    globalObject.unlock();
                } catch (Exception e2) {
                    e2.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * On the first call it logs in with the system user from RoiProperties and records this
     * connection's session id; a failed login leaves the controller null, so InitializeTask keeps
     * retrying on later ticks.
     */
    private void connect() throws Exception {
        if (sessionController == null) {
            System.err.println("Not connected, so reconnect...");
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("SessionUnLockService");
                System.err.println("sessionController.connect");
                sessionController = SessionController.connect(credential, false);
                System.err.println("sessionController.connect finished");
                mySessionId = sessionController.getSessionId();
                System.err.println("MySessionId: " + mySessionId);
            } catch (Exception e) {
                sessionController = null;
            }
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    /**
     * Selects session records whose SIACTIVE and SILOGINDATE attributes match the given values
     * against maxDate and marks each inactive, skipping null array entries.
     */
    private void setSessionInfoObjectInActive(SessionController sessionController, Date maxDate) throws Exception
    {
        SuperObjectClientBean[] allInfoObjects = sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME), new String[]{"SIACTIVE", "SILOGINDATE"},
                new Object[]{new Boolean(true), maxDate}, new int[]{0, 1}, new boolean[]{false, false}, new int[]{1, 1}, null, null);
        if (allInfoObjects != null) {
            int len = allInfoObjects.length;
            for (int i = 0; i < len; i++) {
                if (allInfoObjects[i] != null) {
                    SessionInfoObjectClientBean sessionInfo = (SessionInfoObjectClientBean) allInfoObjects[i];
                    sessionInfo.setSiActive(false);
                }
            }
        }
    }

    /**
     * Owns the listening socket and publishes it in the service so an EventThread can close it on
     * "finish".
     */
    public static class SocketThread extends Thread {
        private final SessionUnLockService service;

        public SocketThread(SessionUnLockService service) {
            this.service = service;
        }

        public void run() {
            ServerSocket ss = null;
            try {
                InetAddress inetAdr = InetAddress.getByName("localhost");
                // Binds only to the loopback address; a backlog of 0 lets the socket use its
                // default queue length.
                ss = new ServerSocket(new RoiProperties().getSessionUnlockPort(), 0, inetAdr);
                service.serverSocket = ss;
                while (service.listenActive) {
                    Socket s = ss.accept();
                    System.out.println("SessionUnLockService: got connection");
                    try {
                        s.setTcpNoDelay(true);
                    } catch (Exception e) {
                    }
                    // Each connection gets its own thread, so a slow unlock run does not block
                    // accepting further events.
                    EventThread eventThread = new EventThread(service, s);
                    eventThread.start();
                }
            } catch (Exception e) {
                // closing the server socket on "finish" ends accept() with an exception
                if (service.listenActive) {
                    e.printStackTrace(System.err);
                }
            } finally {
                try {
                    if (ss != null) {
                        ss.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handles one connection: reads a single line and then closes the socket.
     */
    public static class EventThread extends Thread {
        Socket socket;
        private final SessionUnLockService service;

        public EventThread(SessionUnLockService service, Socket s) {
            this.service = service;
            this.socket = null;
            socket = s;
        }

        public void run() {
            try {
                InputStream inputStream = socket.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String sId = br.readLine();
                System.out.println("SessionUnLockService: read sessionId: " + sId);

                if (sId == null) {
                    // connection closed without a line
                } else if (sId.equals("finish")) {
                    service.listenActive = false;
                    if (service.serverSocket != null) {
                        service.serverSocket.close();
                    }
                } else {
                    // Runs on this thread; if it becomes the draining thread, the socket stays
                    // open until every queued id is processed.
                    service.onMessage(sId);
                }
                br.close();
                socket.close();

            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Polls once a second until the system is up and a controller connects, then performs one-time
     * start-up work.
     */
    private static class InitializeTask extends TimerTask {
        private final SessionUnLockService service;

        private InitializeTask(SessionUnLockService service) {
            this.service = service;
        }

        public void run() {
            if (ServiceUtils.systemStarted()) {
                synchronized (ServiceUtils.synchronizer) {
                    System.err.println("SessionUnLockService: Server is started");

                    try {
                        // Holds the shared ServiceUtils synchronizer during login, so this step
                        // runs one at a time with any other code that locks it.
                        service.connect();
                    } catch (Exception e) {
                    }
                }
                if (service.sessionController != null) {
                    // Cancelling before starting the listener keeps later ticks from starting a
                    // second SocketThread; the current run still finishes.
                    service.initTimer.cancel();

                    SocketThread st = new SocketThread(service);
                    st.start();

                    RoiTransactionHandler rth = null;
                    try {
                        // remove all session locks and deactivate sessions logged in more than two minutes ago
                        rth = new RoiTransactionHandler();
                        rth.begin();
                        System.err.println("Unlocking all session locked objects");
                        service.unLockGlobalObjects(null);
                        System.err.println("set all SessionInfoObject to inactive start");
                        // The cut-off is 1000 * 60 * 2 = 120000 ms before the current time.
                        service.setSessionInfoObjectInActive(service.sessionController, new Date(System.currentTimeMillis() - (1000 * 60 * 2)));
                        System.err.println("set all SessionInfoObject to inactive end");
                        rth.end();
                        rth = null;
                    } catch (Exception e) {
                        try {
                            if (rth != null) {
                                rth.abort();
                            }
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }
}
