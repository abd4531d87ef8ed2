/*
 * Collects Long IDs from JMS messages on the "updateToPathListener" subscription and, about once a
 * second, inserts each ID the topathindex table lacks, then publishes a "pathIndexListener" topic
 * event. start schedules InitializeTask every second until ServiceUtils.systemStarted() is true.
 * Then InitializeTask opens a session, subscribes, registers a JMSEventListenerBean with
 * JMSEventController, cancels its own timer and starts ToIndexTimerTask. onMessage queues messages
 * and lets one thread at a time drain the queue into idList, which ToIndexTimerTask empties under
 * the list's own lock. stop cancels both timers and unsubscribes while holding
 * ServiceUtils.synchronizer, the same lock InitializeTask runs under.
 */
package valdator.roi.ejb.mbeans;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ToPathIndexService implements ToPathIndexServiceMBean, MessageListener , JMSEventListenerInterface {
	
	/**
	 * Holds what registerSubScriber returns; disconnectEvents unregisters each holder and clears
	 * the vector, so reconnectEvent leaves at most one subscription.
	 */
	private Vector messageConnectionHolders = new Vector();
	private boolean isStarted = false;
	/**
	 * FIFO of incoming messages, read and written only inside the synchronized queueing method.
	 */
	private Vector queue = new Vector();
	/**
	 * IDs waiting to be written; onMessage and writeToPathIndexTable both lock on this list
	 * itself.
	 */
	private ArrayList idList = new ArrayList();
	private Timer initTimer = null;
	private Timer toIndexTimer = null;
	private JMSEventListenerBean jmsBean = null;
	private JMSEventController eventController = null;
	public static boolean killTest = false;
	private SessionController sessionController = null;
	/**
	 * Cleared by the first ToIndexTimerTask run, so its unconditional publish happens once.
	 */
	private boolean firstRun = true;
	
	
	public void start() {
		System.err.println("---------- Starting ToPathIndex Service -------------");
		try {
			InitializeTask initTask = new InitializeTask(this);
			initTask.setJmsEventListener(this);
			initTimer = new Timer(true);
			// Daemon timer, first run after 1 s and then every second; InitializeTask cancels it
			// once initialization gets past connecting and subscribing.
			initTimer.schedule(initTask, 1000, 1000);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		
	}
	
  public void stop() {
  	System.err.println("---------- Stopping ToPathIndex Service  -------------");
  	
  	// Under the synchronizer, so an InitializeTask in progress finishes before the cleanup.
  	synchronized (ServiceUtils.synchronizer) {
  		if (initTimer != null) initTimer.cancel();
  		// Until InitializeTask has completed, toIndexTimer and jmsBean are null.
  		if (toIndexTimer != null) toIndexTimer.cancel();
  	
  		disconnectEvents();
  		if (jmsBean != null) jmsBean.setRemoveEvent(true);
  	}
  }	
  
  
  private  void connectEvents(){
  	try {
  		killTest = false;
  		MessageUtils messageUtils = new MessageUtils();
  		// Subscribes this instance as the MessageListener; a failure is only printed and leaves no
  		// holder behind.
  		messageConnectionHolders.addElement(messageUtils.registerSubScriber(this,"updateToPathListener"));
  	} catch (Exception e) {
  		e.printStackTrace(System.err);
  	}
  }

  private void disconnectEvents(){
  	int len = this.messageConnectionHolders.size();
  	MessageUtils mu = new MessageUtils();
		for (int i = 0; i < len; i++) {
  	  try{
  	  	MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder)messageConnectionHolders.elementAt(i);
  			// Each unregister failure is swallowed so the remaining holders are still tried and
  			// the vector is still cleared.
  			mu.unregisterSubScriber(messageConnectionHolder);
  		} catch (Exception e){}
  	}
		messageConnectionHolders.clear();
  }
  
  public void reconnectEvent() {
  	disconnectEvents();
  	connectEvents();
  }
  
	/**
	 * Needs InitializeTask to have completed, since that is where eventController and jmsBean are
	 * set.
	 */
	public void sendCheckEvent() {
		eventController.sendMyEvent(jmsBean, "updateToPathListener");
	}
	
  /**
   * Test-and-set: the first caller gets false and takes the drain role; later callers get true
   * until onMessage's finally resets the flag.
   */
  private synchronized boolean isStarted(){
		if (isStarted)
			return true;
		isStarted = true;
		return false;
  }
  
  /**
   * Two modes under one lock: a non-null message is appended unless eventController exists and
   * checkMyEvent returns true for it, and null is returned; a null argument pops the oldest
   * message, or returns null when the queue is empty.
   */
  private synchronized Message queueing(Message msg){
  	if (msg != null) {
  		if (eventController == null || !eventController.checkMyEvent(jmsBean,msg)){
  	  	queue.addElement(msg);
  		}
  	  return null;
  	} else {
	  	Message nextMessage = null;
	  	if (queue.size() > 0){
	  		nextMessage = (Message)queue.elementAt(0);
	  		queue.removeElementAt(0);
	  	}
	  	return nextMessage;
  	}
  }
        
  /**
   * Every message is queued first, but only the thread that wins isStarted() drains. If A and B
   * arrive on two threads, both are queued and the winner processes both while the other returns
   * at once.
   */
  public void onMessage(Message msg) {   
		queueing(msg);
		if (!isStarted()){
			try {
 				while ((msg = queueing(null)) != null) {
	 				try {
	 					// The first call logs in; later calls only call reconnectIfNeeded.
	 					connect();
	 					// A "value" property that is not a Long throws ClassCastException, which
	 					// the catch prints before moving on to the next message.
	 					Long id = (Long)msg.getObjectProperty("value");
	 					synchronized (idList) {
	 						idList.add(id);
						}
	 				} catch (Exception jmsE) {
						jmsE.printStackTrace();
					}
	 			}
  		}
  		finally {
  			// Releases the drain role even when the loop throws.
  			isStarted = false;
  		}
		}
	}
  
  /**
   * Logs in lazily as the system user from RoiProperties; a failed login is swallowed, so
   * sessionController stays null and the next call tries again.
   */
  private void connect() throws Exception{
  	if (this.sessionController == null) {
  		try {
  			RoiProperties rp = new RoiProperties();
  			CredentialObject credential = new CredentialObject();
  			credential.setUserName(rp.getRoiSystemUser());
  			credential.setPassWord(rp.getRoiSystemPassword());
  			credential.setModulInfo("PathIndexService");
  			sessionController = SessionController.connect(credential);
  		} catch (Exception e){}
  	} else {
  		this.sessionController.reconnectIfNeeded();
  	}
  }
  
  /**
   * Holds the idList lock for the whole write, so onMessage cannot add IDs meanwhile; an empty
   * list does nothing and publishes no event.
   */
  private void writeToPathIndexTable() throws Exception{
  	synchronized (idList) {
  		RoiTransactionHandler rth = null;
  		// Because the lock is held, len is exact, and removing element 0 on each pass leaves the
  		// list empty after the loop.
  		int len = idList.size();
  		PreparedStatement ps = null;
  		PreparedStatement psel = null;
  		String insert = null;
  		String select = null;
  		Connection conn = null;
  		ResultSet rs = null;
  		Long id = null;
  		if (len > 0) {
  			ConnectionUtils cu = new ConnectionUtils(null);
  			try{
  				rth = new RoiTransactionHandler();
  				rth.begin();
  				
  				conn = cu.getConnection();
  				
  				for (int i = 0; i < len; i++) {
  					id = (Long)idList.get(0);
  					idList.remove(0);
  					select = "select * from topathindex where ID = ?";
  					psel = conn.prepareStatement(select);
  					psel.setLong(1,id.longValue());
  					rs = psel.executeQuery();
  					// The select before the insert means an ID already in topathindex is not
  					// inserted again.
  					if (!rs.next()){
  						insert = "insert into topathindex (ID) values (?)";
  						ps = conn.prepareStatement(insert);
  						System.out.println("PathIndex: added to topathindex: "+id);
  						ps.setLong(1,id.longValue());
  						ps.execute();
  						ps.close();
  						ps = null;
  					}
  					rs.close();
  					rs = null;
  					psel.close();
  					psel = null;
  				}
  				
  				MessageUtils messageUtils = new MessageUtils();
  	    	MessageBean mb = new MessageBean();
  	    	mb.setObjectProperty("value", "path");
  	      mb.setObjectProperty("eventType", "pathIndexListener");
  	      // The event goes out only after every ID in the batch has been handled, and before the
  	      // transaction ends.
  	      messageUtils.publishToTopic("pathIndexListener", mb, true);

  				// Nulling rth marks success; if any step above throws, rth stays set and the
  				// finally block aborts the transaction.
  				rth.end();
  				rth = null;
  			} catch (Exception e){
  				e.printStackTrace(System.err);
  			}
  			finally {
  				try {
  					if (ps != null) ps.close();
  					ps = null;
  					if (psel != null) psel.close();
  					psel = null;
  					// The connection is closed on both the success and the failure path.
  					cu.closeConnection();
  				} catch (Exception e){
  					e.printStackTrace(System.err);
  				}
  				try {
  					if (rth != null) rth.abort();
  				} catch (Exception e){}
  			}
  		}
  	}
  }
  
  
  private static class ToIndexTimerTask extends TimerTask {
	  
  	private final ToPathIndexService service;
  	private ToIndexTimerTask(ToPathIndexService service) {
  		this.service = service;
  	}

    public void run() {
    	try {
    		// Reads the size without the lock as a quick check; writeToPathIndexTable takes the
    		// lock and reads the size again.
    		if (this.service.idList.size() > 0) {
    			this.service.writeToPathIndexTable();
    		}

    		// on the first run, publish a path index event once
    		if (this.service.firstRun) {
    			this.service.firstRun = false;
    			
    			MessageUtils messageUtils = new MessageUtils();
      	  MessageBean mb = new MessageBean();
      	  mb.setObjectProperty("value", "path");
      	  mb.setObjectProperty("eventType", "pathIndexListener");
      	  messageUtils.publishToTopic("pathIndexListener", mb, true);
    		}
    	} catch (Exception e) { }
    }
  }



	/**
	 * Waits for system startup, then wires up the session, subscription, event registration and
	 * index timer.
	 */
	private static class InitializeTask extends TimerTask{

  	private final ToPathIndexService service;
  	private JMSEventListenerInterface jmsEventListener;
  	private InitializeTask(ToPathIndexService service){
  		this.service = service;
  		this.jmsEventListener = null;
  	}

		public void run() {
			// Before startup this run does nothing, and the timer calls it again a second later.
			if (ServiceUtils.systemStarted()) {
      	synchronized (ServiceUtils.synchronizer) {
      		try{
      			this.service.connect();
      			this.service.reconnectEvent();
      			new RoiPropertiesMetaDb(service.sessionController);
      			// If connecting or subscribing throws before this cancel, the timer stays active
      			// and the whole setup is retried next second; after this point there is no retry.
      			service.initTimer.cancel();
      			System.err.println("ToPathIndexService: Server is started, sessionController: "+service.sessionController);
      			service.jmsBean = new JMSEventListenerBean();
      			// jmsEventListener is the service itself, set by start, so the ID comes from the
      			// service's hashCode.
      			service.jmsBean.setId("ToPathIndexService_"+ jmsEventListener.hashCode());
      			service.jmsBean.setJmsEventListener(jmsEventListener);
      			service.eventController = JMSEventController.getInstance();
      			service.eventController.registerListener(service.jmsBean);
      			ToIndexTimerTask indexTT = new ToIndexTimerTask(service);
      			// Unlike initTimer, this timer is not a daemon.
      			service.toIndexTimer = new Timer();
      			service.toIndexTimer.schedule(indexTT,1000,1000);
      		} catch (Exception e){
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
