/*
 * Builds and refreshes a Lucene text index in the background whenever a JMS event arrives, once
 * the server reports that it has started. start() schedules InitializeTask every second until
 * ServiceUtils.systemStarted() is true; that task subscribes this object to "textIndexListener"
 * and registers a JMSEventListenerBean with the shared JMSEventController. onMessage() leaves a
 * token in a queue, lets one caller drain it through the isStarted() guard, and starts an
 * IndexThread only while indexingIsRunning is false under indexingLock. IndexThread pulls ids from
 * three priority tables, extracts text and previews, then exports, builds, imports and re-exports
 * the index while searches are held off through RoiIndexSyncBean. connect() lazily opens the
 * shared system session that every step uses, and stop() tears down the timers and the
 * subscription under ServiceUtils.synchronizer.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.WaitThread;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.lucene.ejb.beans.RoiIndexSyncBean;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.preview.PreviewInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.lucene.search.BooleanQuery;

public class TextIndexService implements TextIndexServiceMBean, MessageListener, JMSEventListenerInterface
{

    /**
     * Incremented on every queueing() call in both modes; the queued values are snapshots of it,
     * used only as non-null tokens.
     */
    private long count = 0;
    /**
     * Test-and-set flag owned by isStarted(); onMessage() sets it back to false after draining the
     * queue so the next event can drain again.
     */
    private boolean isStarted = false;
    private MessageConnectionHolder messageConnectionHolder = null;
    private SessionController sessionController = null;
    /**
     * Daemon timer that drives InitializeTask; the task cancels it once the server is up.
     */
    private Timer initTimer = null;
    /**
     * Daemon keep-alive timer, created in connect() together with the session it pings.
     */
    private Timer isConnectedTimer = null;
    /**
     * Pending event tokens, appended and removed only inside the synchronized queueing().
     */
    private Vector queue = new Vector();
    /**
     * Set by InitializeTask; onMessage() passes it to checkMyEvent() so events this service sent
     * itself are recognized.
     */
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    /**
     * When set, the next incoming message unsubscribes this service instead of indexing.
     */
    public static boolean killTest = false;
    /**
     * Set to true only under indexingLock in onMessage(); IndexThread sets it back to false when
     * its run ends, which allows the next thread to start.
     */
    public boolean indexingIsRunning = false;
    public Object indexingLock = new Object();

    public TextIndexService()
    {
        super();
    }

    // **********
    // * Public *
    // **********
    public void start()
    {
        System.out.println("---------- Starting Text Index Service -------------");
        try
        {
            // Polls once a second after one second; the timer is a daemon so it does not keep the
            // JVM alive, and InitializeTask cancels it itself.
            InitializeTask initTask = new InitializeTask(this);
            // Passing this service means the bean id and the event callbacks both refer back to
            // this instance.
            initTask.setJmsEventListener((JMSEventListenerInterface) this);
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.err);
        }
    }

    @Override
    public void stop()
    {
        System.out.println("---------- Stopping Text Index Service -------------");
        // Under the synchronizer, so an InitializeTask in progress finishes before the cleanup.
        synchronized (ServiceUtils.synchronizer)
        {
            if (initTimer != null)
                initTimer.cancel();
            // isConnectedTimer exists only after connect() has created a session.
            if (isConnectedTimer != null)
            {
                isConnectedTimer.cancel();
                isConnectedTimer = null;
            }
            // Failures are swallowed inside disconnectEvents(), so stop() continues even if no
            // subscription was ever made.
            disconnectEvents();
            // jmsBean exists only once InitializeTask has completed.
            if (jmsBean != null)
                jmsBean.setRemoveEvent(true);
        }
    }

    // **********************
    // * MessageListner-Stuff *
    // **********************
    private void connectEvents()
    {
        try
        {
            // Registers this object as the MessageListener; the returned holder is kept so
            // disconnectEvents() can unregister the same subscription.
            MessageUtils messageUtils = new MessageUtils();
            messageConnectionHolder = messageUtils.registerSubScriber(this, "textIndexListener");
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    private void disconnectEvents()
    {
        try
        {
            // Any exception is ignored so that stop() and reconnectEvent() always go on.
            MessageUtils mu = new MessageUtils();
            mu.unregisterSubScriber(this.messageConnectionHolder);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void reconnectEvent()
    {
        // Called through JMSEventListenerInterface; drops the subscription first so a fresh one
        // replaces it rather than adding a second one.
        disconnectEvents();
        connectEvents();
    }

    @Override
    public void sendCheckEvent()
    {
        // Sends a check event tagged with jmsBean on the same topic; onMessage() skips it through
        // checkMyEvent(). Both fields are set only by InitializeTask.
        eventController.sendMyEvent(jmsBean, "textIndexListener");
    }

    // ***************
    // * Internal-Stuff *
    // ***************
    private synchronized boolean isStarted()
    {
        // The first caller finds false, sets the flag and gets false, which makes it the one to
        // drain the queue; later callers get true until onMessage() resets the flag.
        if (isStarted)
            return true;
        isStarted = true;
        return false;
    }

    private synchronized Long queueing(Long countL)
    {
        // The argument selects the mode: a non-null value enqueues a token and returns null, while
        // null dequeues the oldest token or returns null when the queue is empty. Example from
        // count 0: enqueue gives count 1 and queues 1; the first dequeue gives count 2 and returns
        // 1; the next gives count 3 and returns null, ending the drain loop.
        count++;
        if (countL != null)
        {
            queue.addElement(new Long(count));
            return null;
        }
        Long nextCount = null;
        if (queue.size() > 0)
        {
            nextCount = (Long) queue.elementAt(0);
            queue.removeElementAt(0);
        }
        return nextCount;
    }

    private static class InitializeTask extends TimerTask
    {
        /**
         * Set through setJmsEventListener() before scheduling; its hashCode forms the bean id and
         * it receives the bean's callbacks.
         */
        private JMSEventListenerInterface jmsEventListener;
        private final TextIndexService service;

        private InitializeTask(TextIndexService service)
        {
            this.service = service;
            this.jmsEventListener = null;
        }

        @Override
        public void run()
        {
            // Until the server reports that it has started, the run does nothing and the timer
            // fires again one second later.
            if (ServiceUtils.systemStarted())
            {
                synchronized (ServiceUtils.synchronizer)
                {
                    System.out.println("TextIndexService: Server is started");
                    // Cancelled before the setup, so a failing setup is logged once and not
                    // retried; cancelling from inside run lets the current run finish.
                    service.initTimer.cancel();
                    try
                    {
                        // Subscribes first, then builds and registers the bean; eventController is
                        // assigned after jmsBean, and onMessage() treats a null eventController as
                        // "not ready" and processes every message.
                        service.connectEvents();
                        service.jmsBean = new JMSEventListenerBean();
                        service.jmsBean.setId(
                                "TextIndexService_" + jmsEventListener.hashCode());
                        service.jmsBean.setJmsEventListener(this.jmsEventListener);
                        service.eventController = JMSEventController.getInstance();
                        service.eventController.registerListener(service.jmsBean);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace(System.err);
                    }
                }
            }
        }

        public void setJmsEventListener(JMSEventListenerInterface jmsEventListener)
        {
            this.jmsEventListener = jmsEventListener;
        }
    }

    private static class IsConnectedTimerTask extends TimerTask
    {
        private SessionController sessionController;
        private final TextIndexService service;

        private IsConnectedTimerTask(TextIndexService service, SessionController sessionController)
        {
            this.service = service;
            this.sessionController = null;
            this.sessionController = sessionController;
        }

        /**
         *
         * Makes a isConnected() on SessionController.
         *
         */
        @Override
        public void run()
        {
            try
            {
                System.out.println("TextIndexService: keep session alive");
                // Runs every 60 seconds after a first 60-second delay: it calls isConnected(true)
                // on the session and reads one MetaDb property so both stay in use; every
                // Throwable is caught, because an exception escaping a TimerTask would end the
                // Timer's thread.
                sessionController.isConnected(true);
                System.out.println("TextIndexService: keep metadb alive");
                MetaDb metaDb = sessionController.getMetaDbInstance();
                metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/dbsettings/TotalDbSize");
            }
            catch (Throwable e)
            {
                e.printStackTrace(System.err);
            }
        }
    }

    private int preBuildDocumentTextAndPreview(SessionController sessionController, int maxDocumentsByTransaction,
            String indexName, int prio) throws Exception
    {
        // prio 0 reads "totextindex", 1 reads "totextindex1", 2 reads "totextindex2"; the callers
        // always pass a null indexName.
        String tableName = "totextindex";
        if (prio > 0)
            tableName += prio;
        Vector ids = sessionController.getNextIdsForIndexing(maxDocumentsByTransaction, indexName,
                tableName, false);
        if (ids != null)
        {
            // The return value is ids.size(), which also counts entries whose isIndexed() is false
            // and which are skipped, so callers budget by fetched entries, not processed ones.
            int len = ids.size();
            for (int i = 0; i < len; i++)
            {
                IndexObjectHolder ioh = (IndexObjectHolder) ids.elementAt(i);
                if (ioh.isIndexed())
                {
                    Long id = ioh.getId();
                    RoiTransactionHandler rth = null;
                    try
                    {
                        // Each object gets its own transaction; rth is set to null after end(), so
                        // the finally block aborts only when an exception escaped before the
                        // commit.
                        rth = new RoiTransactionHandler();
                        rth.begin();
                        GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(id);
                        // Shared status singleton: records the time and object id and counts
                        // objects pre-built in this pass; IndexThread resets the counter to 0 at
                        // each loop.
                        ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
                        ttii.setLastObjectIndexTime(new Date());
                        ttii.setActIndexQueuePre(ttii.getActIndexQueuePre() + 1);
                        ttii.setActIndexedObjectId(clientBean.getId());
                        DocumentTextHelper helper = new DocumentTextHelper();
                        String text = null;
                        // For prio 2 an extraction error is not caught, so it aborts this
                        // transaction and the whole method; for prio 0 and 1 it is logged and the
                        // marker text "documenttext.contentnotfound" is used instead.
                        if (prio == 2)
                            text = helper.getDocumentText(clientBean, false, true, -1);
                        else
                            try
                            {
                                text = helper.getDocumentText(clientBean, true, true, -1);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace(System.err);
                                text = "documenttext.contentnotfound";
                            }
                        if (text == null)
                            text = "";
                        // Extraction and preview can take long, so the session is revived after
                        // each of them before the commit.
                        clientBean.getSessionController().reconnectIfNeeded();
                        // Previews are created only for prio 0 and 1, and only when the preview
                        // module is installed, the object supports it and the interface asks for
                        // previews during indexing.
                        if (prio != 2)
                        {
                            PreviewHelperGateway phg = new PreviewHelperGateway();
                            if (phg.isPreviewInstalled() && clientBean.supportsPreview())
                            {
                                PreviewInterface pi = phg.getPreviewInterface();
                                if (pi.createPreviewWhileIndexing())
                                {
                                    System.out.println("creating preview for: " + id + ", " + clientBean.getName());
                                    pi.createNewPreview("Preview", clientBean);
                                }
                            }
                        }
                        clientBean.getSessionController().reconnectIfNeeded();
                        rth.end();
                        rth = null;
                    }
                    finally
                    {
                        if (rth != null)
                        {
                            rth.abort();
                            rth = null;
                        }
                    }
                }
            }

            return ids.size();
        }
        return 0;
    }

    private long getCountFromTextIndex(Connection conn, String tableName) throws Exception
    {
        // The table name is concatenated into the SQL; it is only ever called with the three fixed
        // queue table names.
        String query = "select count(*) from " + tableName;
        PreparedStatement ps = conn.prepareStatement(query);
        long count = 0;
        ResultSet rs = null;
        try
        {
            rs = ps.executeQuery();
            if (rs != null)
            {
                // count(*) always returns one row, and its first column is the queue size.
                rs.next();
                count = rs.getLong(1);
            }
        }
        finally
        {
            // Closes the result set and the statement but not the connection, which the caller
            // owns and closes.
            if (rs != null)
                rs.close();
            rs = null;
            ps.close();
            ps = null;
        }
        return count;
    }

    /**
     * Handles an incoming event and starts an index run if none is running yet.
     */
    @Override
    public void onMessage(Message msg)
    {
        // Kill test: the service unsubscribes and ignores this message, so no more events arrive
        // until reconnectEvent() is called.
        if (TextIndexService.killTest)
        {
            System.out.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
            disconnectEvents();
            return;
        }

        // Events this service sent itself through sendCheckEvent() are ignored; before
        // InitializeTask has finished, eventController is null and every message is handled.
        if (eventController == null || !eventController.checkMyEvent(jmsBean, msg))
        {
            System.out.println("==== Index Service, got event ====");

            // Also opens or revives the shared session through connect() as a side effect.
            if (isTextIndexServiceEnabled())
            {
                // The token's value is never read; only whether queueing(null) returns non-null
                // matters.
                Long countL = new Long(count);
                queueing(countL);
                // Only the caller that claims the flag drains the queue; concurrent callers just
                // leave their token behind for it.
                if (!isStarted())
                {
                    // Each drained token leads to at most one new IndexThread; while a thread is
                    // flagged as running, the token is consumed and only logged.
                    while ((countL = queueing(null)) != null)
                    {
                        synchronized (indexingLock)
                        {
                            if (!indexingIsRunning)
                            {
                                indexingIsRunning = true;
                                IndexThread it = new IndexThread(this);
                                it.start();
                            }
                            else
                            {
                                System.out.println("TextIndexService: Indexing is still running");
                            }
                        }
                    }

                    // readyForNew:
                    isStarted = false;
                }
            }
        }
    }

    /**
     * read the Property value and check if the service is enabled
     * 
     * @return true if the service is enabled or the property cannot be read
     */
    private boolean isTextIndexServiceEnabled()
    {
        // Defaults to enabled, so a missing property or any failure to connect or read keeps
        // indexing on.
        boolean enabled = true;

        try
        {
            connect();
            MetaDb mdb = sessionController.getMetaDbInstance();
            String sEnabled = mdb.getSimplePropertyValue(
                    "MAIN_MODULE_MANAGEMENT/textindexservice/control/textindexenabled")[0];

            // new Boolean(String) is true only for "true" in any case: "TRUE" gives true, while
            // "yes" or null gives false.
            enabled = new Boolean(sEnabled).booleanValue();
        }
        catch (Throwable e)
        {
        }
        return enabled;

    }

    private void connect() throws Exception
    {

        // The first call logs in with the ROI system credentials and starts the 60-second
        // keep-alive; later calls only revive the existing session.
        if (sessionController == null)
        {
            try
            {
                isConnectedTimer = new Timer(true);
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("TextIndexService");
                sessionController = SessionController.connect(credential);

                IsConnectedTimerTask isConnectedTimerTask = new IsConnectedTimerTask(this, sessionController);
                isConnectedTimer.schedule(isConnectedTimerTask, 60000, 60000);
            }
            catch (Exception e)
            {
                // A failed login is only logged, so callers go on with sessionController still
                // null and the next call tries again.
                e.printStackTrace(System.err);
            }
        }
        else
        {
            sessionController.reconnectIfNeeded();
        }
    }

    /**
     * 
     * This method tests writing a large index into the lucene index cache
     * and measures the write and commit times.
     */
    public void testLargeIndexCommit(String name, long amountInBytes) throws Exception
    {
        try
        {
            this.connect();
            // Measures two phases separately: the write inside the open transaction, and the
            // commit in rth.end(); a failure in either is logged and the test moves on to the next
            // phase.
            long time = System.currentTimeMillis();
            RoiTransactionHandler rth = new RoiTransactionHandler();

            try
            {
                rth.begin();
                MessageUtils mu = new MessageUtils();
                GlobalObjectClientBean clientBean = this.sessionController.findGlobalObjectByPath("/valdator/roi/Files");
                mu.sendUpdateEvent(clientBean, null);
                this.sessionController.testLargeIndexCommit(name, amountInBytes);
            }
            catch (Exception e)
            {
                System.out.println("testLargeIndexCommit: Error");
                e.printStackTrace(System.err);
            }

            this.sessionController.reconnectIfNeeded();
            long time2 = System.currentTimeMillis();
            // Integer division gives whole seconds, e.g. 2500 ms prints as 2.
            System.out.println("testLargeIndexCommit: write finished, time: " + ((time2 - time) / 1000) + " seconds");
            System.out.println("testLargeIndexCommit: begin commit");
            time = System.currentTimeMillis();

            try
            {
                rth.end();
            }
            catch (Exception e)
            {
                System.out.println("testLargeIndexCommit: Error");
                e.printStackTrace(System.err);
            }

            this.sessionController.reconnectIfNeeded();
            time2 = System.currentTimeMillis();
            System.out.println("testLargeIndexCommit: commit finished, time: " + ((time2 - time) / 1000) + " seconds");
            System.out.println("testLargeIndexCommit: test finished");
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    public static class IndexThread extends Thread
    {

        private final TextIndexService service;

        public IndexThread(TextIndexService service)
        {
            this.service = service;
        }

        @Override
        public void run()
        {
            // Declared outside the loop so the finally block can abort a transaction left open by
            // an exception.
            RoiTransactionHandler rth = null;
            // Loaded lazily in the first pass that has work, then reused by later passes and by
            // the finally block.
            MetaDb mdb = null;
            try
            {
                boolean hasMore = true;
                LuceneProperties lp = null;
                lp = new LuceneProperties(service.sessionController);
                // hasMore is set to false in each pass and set again only by buildIndex(), so a
                // pass that fetches nothing, or a disabled service, ends the loop.
                while (hasMore && service.isTextIndexServiceEnabled())
                {
                    // Re-read in each pass, so a changed limit applies from the next pass on.
                    int maxDocumentsByTransaction = lp.getMaxDocumentsByTransaction();
                    service.connect();

                    ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
                    ttii.setLastIndexLoopTime(new Date());
                    ttii.setActIndexQueue(0);
                    ttii.setActIndexQueuePre(0);
                    Connection conn = null;
                    ConnectionUtils cu = null;
                    try
                    {
                        cu = new ConnectionUtils(service.sessionController);
                        conn = cu.getConnection();
                        // Queue sizes of the three priority tables are stored only as status for
                        // ToTextIndexInfo.
                        ttii.setTextIndexQueue(service.getCountFromTextIndex(conn, "totextindex"));
                        ttii.setTextIndexQueue1(service.getCountFromTextIndex(conn, "totextindex1"));
                        ttii.setTextIndexQueue2(service.getCountFromTextIndex(conn, "totextindex2"));
                        ttii.setActIndexQueue(0);
                    }
                    finally
                    {
                        try
                        {
                            cu.closeConnection();
                        }
                        catch (Exception ignoreThis)
                        {
                        }
                    }

                    int amnt, diffAmnt, diffAmnt1;
                    int amnt1 = 0;
                    int amnt2 = 0;
                    TextIndexAmountBean amount = new TextIndexAmountBean();
                    // The per-pass budget is filled in priority order: with a limit of 100, pass 0
                    // returning 60 asks pass 1 for 40, and pass 1 returning 25 asks pass 2 for 15;
                    // if pass 0 returns 100, the other passes do not run.
                    amnt = service.preBuildDocumentTextAndPreview(service.sessionController,
                            maxDocumentsByTransaction, null, 0);

                    System.out.println("Index-Prebuild, pass 0: " + amnt);
                    diffAmnt = maxDocumentsByTransaction - amnt;
                    if (diffAmnt > 0)
                    {
                        amnt1 = service.preBuildDocumentTextAndPreview(service.sessionController,
                                diffAmnt, null, 1);
                        System.out.println("Index-Prebuild, pass 1: " + amnt1 + ", diff: " + diffAmnt);
                    }

                    diffAmnt1 = maxDocumentsByTransaction - (amnt + amnt1);
                    if (diffAmnt1 > 0)
                    {
                        amnt2 = service.preBuildDocumentTextAndPreview(service.sessionController,
                                diffAmnt1, null, 2);
                        System.out.println("Index-Prebuild, pass 2: " + amnt2 + ", diff2: " + diffAmnt1);
                    }
                    amount.setAmount0(amnt);
                    amount.setAmount1(amnt1);
                    amount.setAmount2(amnt2);

                    hasMore = false;
                    // With nothing fetched in any table, the index is not touched and the loop
                    // ends.
                    if (amount.getAllAmount() > 0)
                    {
                        rth = new RoiTransactionHandler();
                        rth.begin();
                        // Defaults of 60000 ms total and 100 ms per poll, each replaced by its
                        // MetaDb property when that reads and parses as a long.
                        long maxWaitTime = 60000;
                        long waitTime = 100;

                        try
                        {
                            if (mdb == null)
                                mdb = service.sessionController.getMetaDbInstance();
                            try
                            {
                                String value = mdb.getSimplePropertyValue(
                                        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxWaitTime")[0];
                                maxWaitTime = new Long(value).longValue();
                            }
                            catch (Throwable x)
                            {
                            }
                            try
                            {
                                String value = mdb.getSimplePropertyValue(
                                        "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/WaitTime")[0];
                                waitTime = new Long(value).longValue();
                            }
                            catch (Throwable x)
                            {
                            }
                        }
                        catch (Throwable e)
                        {
                        }

                        System.out.println("Start index export (for indexing)");
                        // Order per pass: export with true, buildIndex(), wait for searches,
                        // import, then export with false, all inside one transaction.
                        service.sessionController.exportIndex(null, true);
                        System.out.println("End index export (for indexing)");

                        hasMore = service.sessionController.buildIndex(amount, null);
                        boolean stop = true;
                        // wait until no search is running before blocking searches for the import
                        while (stop && maxWaitTime > 0)
                        {
                            synchronized (RoiIndexSyncBean.syncer)
                            {
                                if (RoiIndexSyncBean.getSearchCounter() <= 0)
                                {
                                    RoiIndexSyncBean.setStopSearch(true);
                                    stop = false;
                                }
                            }
                            if (stop)
                            {
                                System.out.println("\\nIndex-Commit Wait : " + maxWaitTime + " , waitTime : " + waitTime + "\n\n");
                                WaitThread wt = new WaitThread(waitTime);
                                wt.doWait();
                                maxWaitTime = maxWaitTime - waitTime;
                            }
                        }

                        System.out.println("Start index import");
                        service.sessionController.importIndex(null);
                        System.out.println("End index import");

                        System.out.println("Start index export (for searching)");
                        service.sessionController.exportIndex(null, false);
                        System.out.println("End index export (for searching)");

                        // Cleared after the commit so the finally block does not abort it; when
                        // more work remains, searches are let through again between passes,
                        // otherwise the finally block does it.
                        rth.end();
                        rth = null;
                        if (hasMore)
                            synchronized (RoiIndexSyncBean.syncer)
                            {
                                RoiIndexSyncBean.setStopSearch(false);
                            }
                    }
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace(System.err);
            }
            finally
            {
                if (rth != null)
                    try
                    {
                        rth.abort();
                        rth = null;
                    }
                    catch (Exception ignore)
                    {
                    }
                // Runs on every exit from the thread: applies the MaxClauseCount property as
                // Lucene's JVM-wide BooleanQuery limit and then always clears stopSearch. When no
                // pass loaded mdb, the read fails and the limit is left as it was.
                synchronized (RoiIndexSyncBean.syncer)
                {
                    try
                    {
                        String value = mdb.getSimplePropertyValue(
                                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxClauseCount")[0];
                        int maxSearchCounter = new Integer(value).intValue();
                        BooleanQuery bq = new BooleanQuery();
                        BooleanQuery.setMaxClauseCount(maxSearchCounter);
                    }
                    catch (Throwable x)
                    {
                    }
                    RoiIndexSyncBean.setStopSearch(false);
                }
            }
            // Cleared after the finally block so that onMessage() can start a new thread for the
            // next event.
            service.indexingIsRunning = false;
        }

    }
}
