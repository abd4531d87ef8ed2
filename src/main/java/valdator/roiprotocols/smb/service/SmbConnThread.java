/*
 * Handles one SMB user session for SmbConnection's read loop. Each request is dispatched inside a
 * controlled transaction, and commitHandling commits or aborts it afterwards. Between requests it
 * runs lock, transaction and queued-message work for one UserConnection. startConnection registers
 * with the owning SmbConnection's thread count and starts a keep-alive timer, whose task may flag
 * the session for disconnection from the timer thread. A transaction left uncommitted arms a 500
 * ms timer that sets a timed-out flag, and checkTransactions later forces completion on the
 * read-loop thread.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.utils.WaitThread;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

// ----------------------------------------------------------------------------

public class SmbConnThread
{
  /**
   * Replaced by clone with a fresh copy; the keep-alive task reads it from its timer thread.
   */
  UserConnection userConnection = null;
  Timer timer = null;
  /**
   * True until endConnection or the keep-alive task sees the session drop; the task checks it so
   * it disconnects and lowers the owner's thread count only once.
   */
  boolean connConnected = false;
  SmbConnection smbConnection = null;
  /**
   * Time in ms of the last lock pass, used to limit checkLockings to one pass per 500 ms when a
   * message has just been read.
   */
  long timeLastLocks;
  /**
   * Non-null while a transaction timer is armed, so commitHandling never schedules a second one;
   * the timer task resets it to null when it fires.
   */
  Timer transTT = null;
  
  boolean isRunning = false;
  /**
   * Set by startConnection; SmbConnection's read loop switches back to its global thread when the
   * current one reports used.
   */
  boolean used = false;
//---------------------------------------------------------------------------
  public SmbConnThread(UserConnection userConn, SmbConnection smbConnection)
  {
    userConnection = userConn;
    connConnected = true;
    this.smbConnection = smbConnection;
  }
//---------------------------------------------------------------------------
  public void startConnection() throws Exception
  {
    // Counts this thread in the owner, so its socket is closed only after the last one
    // disconnects; the keep-alive check first runs after 10 s and then every 10 s.
    smbConnection.connectConnThread();
    timer = new Timer();
    timer.schedule(new KeepSessionAliveTimerTask(this, userConnection), 10000, 10000);
    timeLastLocks = System.currentTimeMillis();
    used = true;
  }
//---------------------------------------------------------------------------
  public Object clone()
  {
    SmbConnThread sct = new SmbConnThread(userConnection, smbConnection);
    UserConnection uc = new UserConnection(smbConnection);
    uc.setClientName(userConnection.getClientName());
    uc.setServerName(userConnection.getServerName());
    uc.setClientSocket(userConnection.getClientSocket());
    uc.setRemoteAddress(userConnection.getRemoteAddress());
    uc.setChallenge(userConnection.getChallenge());
    userConnection = uc;
    return sct;
  }
//---------------------------------------------------------------------------
  public SmbMessage disconnectTree(SmbMessage smbMessage)
  {
    // Tree ids are looked up per user connection; an unknown id is answered with error class 2,
    // code 5 and changes nothing.
    SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
    if (smbTree == null)
    {
      return new SmbMessage(smbMessage, 2, 5);
    }
    smbTree.disconnect();
    // The trees table is keyed by the tree id as a decimal string.
    userConnection.getTrees().remove("" + smbTree.getTreeId());
    // Closing the last tree marks the user connection to be dropped; the read loop then ends it
    // through checkUserConnected.
    if( userConnection.getTrees().size() == 0 )
    {
      userConnection.setDisconnectNow(true);
    }
    return new SmbMessage(smbMessage, true, 0);
  }
//---------------------------------------------------------------------------
  public boolean isUsed()
  {
    return used;
  }
//---------------------------------------------------------------------------
  public void endConnection() throws Exception
  {
    // Clearing the flag first means a later keep-alive run no longer disconnects from the owner.
    // The timer null check lets this run twice without failing on the timer.
    connConnected = false;
    if(timer != null)
    {
    	timer.cancel();
    	timer = null;
    }
    userConnection.disconnect();
  }
//---------------------------------------------------------------------------
  public void checkTransactions() throws Exception
  {
    // The flag is set on the timer thread once an uncommitted transaction has waited 500 ms. This
    // call comes from the read loop after a socket read times out; it forces the commit and clears
    // the flag.
    if (userConnection.isTransactionTimedOut())
    {
      userConnection.completeControlledTransactionForced();
      userConnection.setTransactionTimedOut(false);
    }
  }
//---------------------------------------------------------------------------
  public void checkLockings(boolean doBreak) throws Exception
  {
	  if (userConnection != null && userConnection.getSession() != null) {
		  // With doBreak false the pass always runs. With doBreak true it runs only after more
		  // than 500 ms: with the last pass at 1000 ms, a call at 1400 ms skips and one at 1600 ms
		  // runs. Locks are applied before unlocks.
		  if( !doBreak || System.currentTimeMillis()-timeLastLocks > 500 ){
		      timeLastLocks = System.currentTimeMillis();
		      userConnection.getSession().performLocks();
		      userConnection.getSession().performUnLocks();
		  }
	  }
  }
//---------------------------------------------------------------------------
  public void sendAsyncMessages(NetbiosMessage netbiosMessage, OutputStream outputStream) throws Exception
  {
	  // Runs only when no NetBIOS message was read this round, and sends at most one queued
	  // message per call.
	  if (userConnection != null && netbiosMessage == null) {
		  SmbMessage msgFromQueue = userConnection.getFromMessageQueue();
		  if (msgFromQueue != null) {
			  // The send thread is joined at once, so the write finishes before the read loop
			  // continues.
			  ASyncSendThread st = new ASyncSendThread(this, outputStream, userConnection, msgFromQueue);
			  st.start();
			  st.join();

			  // A positive oplockAfterSendTimeOut adds a pause after each queued send; zero or
			  // less skips it.
			  if (SmbConstants.oplockAfterSendTimeOut > 0) {
				  WaitThread wt = new WaitThread(SmbConstants.oplockAfterSendTimeOut);
				  wt.doWait();
			  }
		  }
	  }
  }
//---------------------------------------------------------------------------
  public boolean checkUserConnected() throws Exception
  {
    boolean b = true;
    // A missing user connection counts as still connected.
    if (userConnection != null && userConnection.getDisconnectNow())
    {
      b = false;
    }
    return b;
  }
//---------------------------------------------------------------------------
  public boolean getIsRunning()
  {
    return isRunning; 
  }
//---------------------------------------------------------------------------
  public SmbMessage handleMessage(SmbMessage smbMessage, InputStream inputStream, OutputStream outputStream,
      boolean isNetbiosBridge) throws Exception
  {
    // The transaction begun here is closed by commitHandling, which SmbConnection calls for every
    // user connection after the request is answered.
    userConnection.beginControlledTransaction();
    SmbMessage replyMessage = SmbProtocol.handleSmbMessage(userConnection, smbMessage, outputStream, isNetbiosBridge);
    return replyMessage;
  }
//---------------------------------------------------------------------------
  public void commitHandling() throws Exception
  {
    // True only when abort or complete reports the transaction as committed.
    boolean hasBenCommited = false;
    if (userConnection.getTransactionAbort())
    {
      hasBenCommited = userConnection.abortControlledTransaction();
      userConnection.setTransactionAbort(false);
    } else
    {
      hasBenCommited = userConnection.completeControlledTransaction();
    }
    // An uncommitted transaction arms a one-shot 500 ms TransactionTimerTask, unless one is
    // already pending.
    if (!hasBenCommited && transTT == null)
    {
      // Warnung: Kein Commit nach dem handle!!
      transTT = new Timer();
      transTT.schedule(new TransactionTimerTask(this, userConnection), 500);
    }
    // Drains the whole oplock queue and flags each returned share accessor as having an oplock
    // change; a null result means the queue is empty.
    while(true)
    {
      ShareAccessor sac = userConnection.getFromOplockQueue();
      if( sac == null )
      {
        break;
      }
      sac.setOplockChanged(true);
    }
  }
//###########################################################################
  private static class KeepSessionAliveTimerTask extends TimerTask
  {
    private UserConnection userCon = null;
    private final SmbConnThread connThread;

//------------------------------------------------------------------------
    /**
     * constructor
     * 
     * @param connThread
     *          the owning connection thread
     * @param userCon
     *          the user connection to check
     */
    private KeepSessionAliveTimerTask(SmbConnThread connThread, UserConnection userCon)
    {
    	this.connThread = connThread;
      this.userCon = userCon;
    }

//------------------------------------------------------------------------
    /**
     * run does the actual work
     */
    public void run()
    {
      try
      {
        // An exception from the check, or from the disconnect below, is swallowed so the Timer
        // thread keeps running; an uncaught exception in a TimerTask would end the Timer.
        boolean connected = userCon.getSession().checkConnection(userCon);
        
	        try
	        {
	        	// The connConnected test makes this act once. Later runs see false and do nothing,
	        	// even though the timer keeps firing until endConnection cancels it.
	        	if( !connected && connThread.connConnected ) {
	        		connThread.userConnection.setDisconnectNow(true);
	        		connThread.connConnected = false;
	        		connThread.smbConnection.disconnectConnThread();
	        	}
	        } catch (Exception e)
	        {
	          /*
	           * ignore
	           */
	        }
      } catch (Exception e)
      {
        /*
         * ignore
         */
      }
    }
  }
//###########################################################################
  public static class ASyncSendThread extends Thread
  {
    private OutputStream outputStream = null;
    private UserConnection userConnection = null;
    private SmbMessage msgFromQueue = null;
    private final SmbConnThread connThread;
//-------------------------------------------------------------------------
    public ASyncSendThread(SmbConnThread connThread, OutputStream outputStream, UserConnection userConnection, SmbMessage msgFromQueue)
    {
    	this.connThread = connThread;
      this.outputStream = outputStream;
      this.userConnection = userConnection;
      this.msgFromQueue = msgFromQueue;
    }
//-------------------------------------------------------------------------
    public void run()
    {
      try
      {
        // Locking the stream keeps this message from interleaving with the NetBIOS session
        // responses SmbConnection writes under the same lock. The message is released only after a
        // successful flush.
        synchronized (outputStream)
        {
          msgFromQueue.sendMessage(outputStream, userConnection);
          outputStream.flush();
        }
        msgFromQueue.release();
      } catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
  }
//###########################################################################
  private static class TransactionTimerTask extends TimerTask
  {
    private UserConnection userCon = null;
    private final SmbConnThread connThread;
//------------------------------------------------------------------------
    /**
     * constructor
     * @param connThread
     *          the owning connection thread
     * @param userCon
     *          the user connection whose transaction is watched
     */
    private TransactionTimerTask(SmbConnThread connThread, UserConnection userCon)
    {
    	this.connThread = connThread;
      this.userCon = null;
      this.userCon = userCon;
      // Starts with the timed-out flag cleared, so a flag left from an earlier round cannot force
      // completion before this timer fires.
      userCon.setTransactionTimedOut(false);
    }
//------------------------------------------------------------------------
    /**
     * run does the actual work
     */
    public void run()
    {
      try
      {
        // Only sets the flag; the forced completion happens later in checkTransactions. Cancelling
        // and clearing transTT lets commitHandling arm a new timer.
        userCon.setTransactionTimedOut(true);

        connThread.transTT.cancel();
        connThread.transTT = null;
      } catch (Exception e)
      {
        /*
         * ignore
         */
      }
    }
  }
}
