/*
 * Serves one client socket on its own thread. It reads NetBIOS session frames, answers session
 * setup itself, and hands each SMB request to the SmbConnThread stored for the request's user id,
 * falling back to a global one. A 500 ms socket timeout turns the blocking read into a polling
 * loop, and each timeout drives transaction, lock, queued-send and disconnect checks across all
 * stored SmbConnThreads. The userConnections table is replaced by a pruned copy each round, while
 * lastUserConnections keeps the previous one so its threads can be ended when the loop stops.
 * SmbConnThreads count themselves in through connectConnThread and out through
 * disconnectConnThread.
 */
package valdator.roiprotocols.smb.service;

import valdator.roi.exception.RoiException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public class SmbConnection extends Thread
{
  Socket clientSocket = null;
  private UserConnection userConnection = null;
  boolean isRunning = false;
  /**
   * Shared by all connections; raised at the start of each read-loop round and lowered when the
   * round ends or fails.
   */
  public static long staticCounter = 0; 
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private Timer transTT = null;

  /**
   * Number of started SmbConnThreads still attached; guarded by syncConnThreadCount because the
   * keep-alive timer thread also lowers it.
   */
  private int connThreadCount = 0;
  private Object syncConnThreadCount = new Object();
  
  /**
   * Thread that handles the next SMB request; chosen per request by user id and may be replaced by
   * checkNewUserConnected.
   */
  private SmbConnThread sct = null;
  
  /**
   * Wraps this connection's own UserConnection and serves requests with no stored user id.
   */
  private SmbConnThread globalSct = null;
  
  /**
   * Maps a user id, as a decimal string, to its SmbConnThread; replaced each round by a copy
   * holding only threads still connected.
   */
  private Hashtable userConnections = new Hashtable();
  /**
   * Table from before the latest pruning, ended in bulk when run finishes, so threads pruned in
   * the last round are reached too.
   */
  private Hashtable lastUserConnections = new Hashtable();
  
  private boolean isNetbiosBridge = false;

//------------------------------------------------------------------------
  /**
   * constructor of SmbConnection
   * 
   * @param clientSocket
   *          client
   * @param isNetbiosBridge
   *          whether the connection comes through the NetBIOS bridge
   */  
  public SmbConnection(Socket clientSocket, boolean isNetbiosBridge)
  {   
    this.isNetbiosBridge = isNetbiosBridge;
    this.clientSocket = clientSocket;
    try
    {
    	// Reads then time out every 500 ms with SocketTimeoutException, which run uses as its tick
    	// for periodic checks; a failure to set the timeout is ignored.
    	clientSocket.setSoTimeout(500);
    }
    catch(Exception sE){
    	
    }
    userConnection = new UserConnection(this);
    try
    {
      userConnection.setRemoteAddress(clientSocket.getInetAddress().getHostAddress());
    } catch (Exception e)
    {
      // ignore
    }
    userConnection.setClientSocket(clientSocket);
  }
//------------------------------------------------------------------------
  public void checkNewUserConnected(SmbMessage inMessage, SmbMessage outMessage) throws Exception
  {
  	// The returned thread becomes the current one, and the user table is handed over with the
  	// request and reply.
  	SmbInterface si = DefaultSmbInterface.getInstance();
    sct = si.checkNewUserConnected(sct, inMessage, outMessage, userConnections);
  }
  //------------------------------------------------------------------------
  private int handleNetbiosMessage(InputStream inputStream, OutputStream outputStream, NetbiosMessage netbiosMessage)
  throws IOException
  {
  	// -1 tells run to stop; every other case returns the frame type.
  	if (netbiosMessage == null) {
  		return -1;
  	}
    switch (netbiosMessage.getMessageType())
    {
    case 129: // session request
    {
      // The payload holds consecutive encoded NetBIOS names, each moving the offset by its own
      // length. The first is stored as the server name, the second as the client name, and any
      // further names are skipped.
      int length = netbiosMessage.getMessageLength();
      byte[] data = netbiosMessage.getMessageData();
      int count = 0;
      int offset = 0;
      while (offset < length)
      {
        NetbiosName name = new NetbiosName(data, offset);
        offset += name.getDataLen();
        if (count == 0)
        {
          userConnection.setServerName(name.getName());
        } else if (count == 1)
        {
          userConnection.setClientName(name.getName());
        }
        count++;
      }
      // Four-byte positive session response, type 0x82 with zero flags and length, written under
      // the stream lock.
      byte[] response = new byte[4];
      response[0] = (byte) 0x82;
      response[1] = response[2] = response[3] = (byte) 0x00;
      synchronized (outputStream)
      {
        outputStream.write(response);
        outputStream.flush();
      }
    }
      break;
    case 10:
    {
      // Type 10 carries the client name as raw ISO-8859-1 bytes and is answered with four zero
      // bytes.
      byte[] data = netbiosMessage.getMessageData();
      String clientName = new String(data, "ISO-8859-1");
      userConnection.setClientName(clientName);

      byte[] response = new byte[4];
      response[0] = response[1] = response[2] = response[3] = (byte) 0x00;
      synchronized (outputStream)
      {
        outputStream.write(response);
        outputStream.flush();
      }
    }
      break;
    case 0: // session data
    {
      SmbMessage smbMessage = null;
      try
      {
	      smbMessage = SmbMessage.readMessage(clientSocket, inputStream, netbiosMessage.getMessageLength(), userConnection);
	      
	      // User ids 0 and 65535 are not looked up, so such requests, and those with unknown ids,
	      // go to the current thread.
	      if( smbMessage.getMessageUserId() != 0 && smbMessage.getMessageUserId() != 65535 )
	      {
	        SmbConnThread sctTmp = (SmbConnThread)userConnections.get("" + smbMessage.getMessageUserId() );
	        if( sctTmp != null )
	        {
	          sct = sctTmp;
	        }
	      }
      } 
      finally
      {
      	// Sets the 500 ms timeout again even when reading fails, so the loop keeps its polling
      	// tick.
      	clientSocket.setSoTimeout(500);
      }
      
      SmbMessage replyMessage = null;
      try
      {
        try
        {
          replyMessage = sct.handleMessage(smbMessage, inputStream, outputStream, isNetbiosBridge);
          
          // Skip through rest of bytes
          int leftOver = smbMessage.getMessagePacketLength() - smbMessage.getAllMessageCommandLength();
          // Example: a packet length of 120 with 100 bytes of commands gives leftOver 20, which is
          // drained so the next frame header is read from the right byte.
          while( leftOver > 0 )
          {
            SmbLog.log(1, "Bytes left over: " + (leftOver), null);
            long skipped = inputStream.skip(leftOver);
            if( skipped <= 0 )
            {
              // skip gives no progress at end of stream; read tells end of stream apart from a stall.
              if( inputStream.read() < 0 )
              {
                break;
              }
              skipped = 1;
            }
            leftOver -= skipped;
          }
          
          // Runs after the request is fully consumed and may replace sct for the following
          // requests.
          checkNewUserConnected(smbMessage, replyMessage);
        }
        catch (RoiException roiException)
        {
          // Only these two error keys get a reply. Any other RoiException leaves replyMessage
          // null, so nothing is sent and the request is not released.
          if (roiException.getErrorKey().equals("valdator.roi.remote.exception.NoAccess"))
          {
            replyMessage = new SmbMessage(smbMessage, 1, 5);
          } else if (roiException.getErrorKey().equals("valdator.roi.remote.exception.LockException"))
          {
            replyMessage = new SmbMessage(smbMessage, 1, 33);
          }
        }
        catch(Exception e)
        {
          // SmbError carries its own class and code; any other failure is answered with class 2,
          // code 1.
          if (!(e instanceof SmbError))
          {
            e.printStackTrace(System.err);
            replyMessage = new SmbMessage(smbMessage, 2, 1);
          } else
          {
            SmbError smbE = (SmbError) e;
            replyMessage = new SmbMessage(smbMessage, smbE.getErrorClass(), smbE.getErrorCode());
          }
        }

        boolean release = false;
        if (replyMessage != null)
        {
          // A reply that carries no answer is not sent, and neither reply nor request is released
          // here.
          if (replyMessage.getSendAnswer())
          {
            replyMessage.sendMessage(outputStream, userConnection);
            release = true;
            replyMessage.release();
          }
        } else
        {
          SmbLog.log(2, "reply not sent!", userConnection);
        }
        if (release)
        {
          smbMessage.release();
        }
      }
      catch(Exception e)
      {
        if (e instanceof SmbError)
        {
          SmbError smbE = (SmbError) e;
          // Reached when sending or releasing throws; the error is recorded on the reply, which is
          // not sent again.
          replyMessage.setError(smbE.getErrorClass(), smbE.getErrorCode());
        } 
        
        e.printStackTrace(System.err);
      }
    }
      break;
    case 133: // session keep-alive
      break;
    default:
      SmbLog.log(2, "Unknown message: " + netbiosMessage.getMessageType(), userConnection);
    }
    // A session-data frame returns 0, so run keeps going after request errors.
    int iRet = netbiosMessage.getMessageType();
    return iRet;
  }
//------------------------------------------------------------------------
  public void disconnectAll(SmbMessage smbMessage)
  {
    // Disconnects the tree named in the message in every stored user connection; error replies for
    // unknown trees are dropped.
    Enumeration ucEnum = userConnections.elements();
    while (ucEnum.hasMoreElements())
    {
      SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
      sctTmp.disconnectTree( smbMessage );
    }
  }
  //------------------------------------------------------------------------
  public void disconnectConnThread() throws Exception
  {
    synchronized (syncConnThreadCount)
    {
      connThreadCount--;
      
      // The socket and both streams are closed only when no SmbConnThread remains and the socket
      // is already unusable; a live socket stays open.
      if( connThreadCount == 0 
                      && ( !clientSocket.isConnected() || clientSocket.isClosed() 
                              || clientSocket.isInputShutdown() || clientSocket.isOutputShutdown()) )
      {
        inputStream.close();
        outputStream.close();
        
        clientSocket.close();
      }
    }
  }
//------------------------------------------------------------------------
  public void connectConnThread()
  {
    synchronized (syncConnThreadCount)
    {
      connThreadCount++;
    }
  }
//------------------------------------------------------------------------
  public void run()
  {
	globalSct = new SmbConnThread(userConnection, this);
    
    try
    {
      sct = globalSct;

      try
      {
        clientSocket.setTcpNoDelay(true);
      } catch (Exception e)
      {
      }
      inputStream = clientSocket.getInputStream();
      // 4096-byte buffer; each writer flushes after its message so nothing waits in the buffer.
      outputStream = new BufferedOutputStream(clientSocket.getOutputStream(), 4096);

      boolean isConnected = true;
      while (isConnected)
      {
        // Remembers the table before this round's pruning so the final cleanup reaches its
        // threads.
        lastUserConnections = userConnections;
        
        increaseStaticCounter();
        NetbiosMessage netbiosMessage = null;

        // isRunning is set for the read-and-handle phase and cleared once a message has been
        // handled.
        if (!isRunning)
        {
          isRunning = true;
          try
          {
          	int size;
            while (true)
            {
            	boolean doBreak = false;
            	try {
            		// Fall back to the global connection thread once the current one is in use
            		if( sct.isUsed() ) {
            			sct = globalSct;
            		}
              	
                  // Blocks up to 500 ms. A null result also breaks the inner loop and then ends
                  // the session below.
                  netbiosMessage = NetbiosMessage.readMessage(inputStream, userConnection);
                  
                  doBreak = true;
            	} catch (SocketTimeoutException te) {
	            	// Zeit fuer den Transaction Check
	            	Enumeration ucEnum = userConnections.elements();
	            	while (ucEnum.hasMoreElements())
	            	{
	            		SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
	            		sctTmp.checkTransactions();
	            	}
            	}
              
              // After a timeout doBreak is false, so locks run on every tick; after a read they
              // run only if 500 ms passed since the last pass.
              Enumeration ucEnum = userConnections.elements();
              while (ucEnum.hasMoreElements())
              {
              	SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
                sctTmp.checkLockings(doBreak);
              }
              if( doBreak )
              {
                break;
              }
              
              // Reached only after a timeout, so netbiosMessage is null and each thread may send
              // one queued message.
              ucEnum = userConnections.elements();
              while (ucEnum.hasMoreElements())
              {
              	SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
                sctTmp.sendAsyncMessages(netbiosMessage, outputStream);
              }
              
              // Threads whose user connection asked to disconnect are ended and dropped; the rest
              // are copied into a new table.
              size = userConnections.size();
              ucEnum = userConnections.keys();
              Hashtable newUserConnections = new Hashtable();
              while (ucEnum.hasMoreElements())
              {
              	String key = (String)ucEnum.nextElement();
              	SmbConnThread sctTmp = (SmbConnThread) userConnections.get(key);
                if( sctTmp.checkUserConnected() )
                {
                  newUserConnections.put( key, sctTmp);
                }
                else
                {
                  sctTmp.endConnection();
                    System.out.println("SmbConnection: disconnected (1)");
                }
              }
              
              if( size != 0 )
              {
	              lastUserConnections = userConnections;
              }
              
              userConnections = newUserConnections;
              
              // An empty table at the start of pruning means no user is stored yet, so the
              // connection stays open; only a table that becomes empty ends it.
              if( size != 0 )
              {
	              if( userConnections.size() == 0 )
	              {
	                isConnected = false;
	                break;
	              }
              }
            }
          } catch (Exception e)
          {
            throw e;
          }
          
          // The request is handled, and every transaction committed, while holding the monitor of
          // this connection's own UserConnection.
          synchronized (userConnection)
          {
            // A null frame ends the session. The break leaves the outer loop and skips the counter
            // decrease below, so the counter is lowered here.
            if (netbiosMessage == null)
            {
              decreaseStaticCounter();
              break;
            }
              
            int handleRet = handleNetbiosMessage(inputStream, outputStream, netbiosMessage);
            
            if( handleRet < 0 )
            {
              decreaseStaticCounter();
              break;
            }
            
            isRunning = false;
            
            Enumeration ucEnum = userConnections.elements();
            while (ucEnum.hasMoreElements())
            {
            	SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
                // Every stored thread commits, not just the one that handled the request, and each
                // drains its oplock queue.
                sctTmp.commitHandling();
            }
          }
        } else
        {
          SmbLog.log(2, "already running", userConnection);
        }
        
        // Same pruning as in the inner loop, repeated after each handled request so a request that
        // disconnects the last tree can end the connection.
        decreaseStaticCounter();
        int size = userConnections.size();
        Enumeration ucEnum = userConnections.keys();
        Hashtable newUserConnections = new Hashtable();
        while (ucEnum.hasMoreElements())
        {
        	String key = (String)ucEnum.nextElement();
        	SmbConnThread sctTmp = (SmbConnThread) userConnections.get(key);
            if( sctTmp.checkUserConnected() )
            { 
              newUserConnections.put( key, sctTmp );
            }
            else
            {
              sctTmp.endConnection();
                System.out.println("SmbConnection: disconnected (2)");
            }
          }

        if( size != 0 )
        {
          lastUserConnections = userConnections;
        }
        
        userConnections = newUserConnections;
        
        if( size != 0 )
        {
          if( userConnections.size() == 0 )
          {
            isConnected = false;
          }
        }
      }
      
      try
      {
      	// Normal exit closes the stream and socket; the SmbConnThreads are ended afterwards.
      	inputStream.close();
      	inputStream = null;
      }
      catch(Exception e)
      {};
      
      try
      {
        clientSocket.close();
        clientSocket = null;
      }
      catch(Exception e)
      {};
    } catch (Exception e)
    {
      // Any failure in the loop, including a rethrown read error, lowers the counter and closes
      // the socket.
      decreaseStaticCounter();
      SmbLog.log(1, "Static Counter (Exception)= " + staticCounter, userConnection);
      e.printStackTrace(System.err);
      try
      {
        // Closing the socket also closes its streams.
        clientSocket.close();
      }
      catch(Exception ce)
      {};
    }
    
  	try
    {
      // Ends every thread in the last remembered table; entries already ended during pruning are
      // passed to endConnection again.
      Enumeration ucEnum = lastUserConnections.elements();
      while (ucEnum.hasMoreElements())
      {
      	SmbConnThread sctTmp = (SmbConnThread)ucEnum.nextElement();
  		sctTmp.endConnection();
      }
    } catch (Exception e)
    {
        // ignore
    }
  }
//------------------------------------------------------------------------
  synchronized public void decreaseStaticCounter()
  {
    staticCounter -= 1;
  }
//------------------------------------------------------------------------
  synchronized public void increaseStaticCounter()
  {
    staticCounter += 1;
  }
}
