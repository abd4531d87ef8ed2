/*
 * Wraps one content object for block-wise reading and writing through a remote content bean that
 * is created on first use from an EJB home. Writes follow the order openTransfer, then
 * transferContent for each block, then closeTransfer, which stores the counted bytes as the
 * content size and, if any block was written, runs the content tasks configured in the meta
 * database for the content's file extension. Write paths first pass a lock and access check whose
 * result is cached per instance, and can record change history. Automatic content tasks may run
 * under another user through sessions kept in a static table shared by all instances.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.interfaces.home.ContentHome;
import valdator.roi.ejb.interfaces.remote.ContentRemote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class ContentUtils implements Serializable
{
	private SessionController sessionController = null;
	private ContentInterface contentInterface = null;
	/**
	 * Bytes sent since the last openTransfer; closeTransfer writes this as the content size when
	 * setSize is set.
	 */
	private long fileSize=0;
	private boolean isOpen = false;
	
	/**
	 * Filled by openTransfer or openForRead and passed to every block transfer, read and truncate
	 * call; it is null until one of those runs.
	 */
	private String formatTableName = null;
	
	private boolean hasBeenChecked = false;
	private boolean hasWriteAccess = false;
	
	private ContentRemote contentRemote = null;
	/**
	 * Used as the chunk size in setContent and passed to the remote bean; it stays 0 if reading it
	 * in the constructor fails.
	 */
	private long blockSize=0;
	
	/**
	 * Only openTransfer sets this, so closeTransfer rewrites the size after a full transfer but
	 * not after transferContentUpdate alone.
	 */
	private boolean setSize = false;
	
	/**
	 * Set by either transfer method and cleared by closeTransfer once the content tasks have been
	 * triggered.
	 */
	private boolean hadWrites = false;
	
	public ContentUtils(SessionController sessionController, ContentInterface contentInterface)
	{
		this.sessionController = sessionController;
		this.contentInterface = contentInterface;
		try
		{
			blockSize = contentInterface.getBlockSize();
		}
		catch (Exception ex)
		{}
	}
	
	public InputStream getContentStream()	throws Exception
	{
		return new ContentInputStreamWrapper(this.sessionController, this.contentInterface, this.contentInterface.getContentSize());
	}

	public InputStream getContentStreamNoRead()	throws Exception
	{
		return new ContentInputStreamWrapper(this.sessionController, this.contentInterface, this.contentInterface.getContentSize(), false);
	}
	
	public DbRandomAccessFile getRandomAccessFile() throws IOException
	{
		// Marks the transfer open so a later closeTransfer or clearCache reaches the remote bean,
		// although no remote openTransfer is issued here.
		isOpen = true;
		return new DbRandomAccessFile(sessionController, contentInterface);
	}
	
	public OutputStream getContentOutputStream() throws Exception
	{
		// Fails before the stream is created when the caller lacks write access.
		checkFileObjectAcces();
		
		return new ContentOutputStreamWrapper(this.sessionController, this.contentInterface);
	}
	
	public OutputStream getContentOutputStream(boolean makeHistory) throws Exception
	{
		checkFileObjectAcces();
		
		return new ContentOutputStreamWrapper(this.sessionController, this.contentInterface, makeHistory);
	}
	
	public void openTransfer() throws Exception
	{
		openTransfer(null, true);
	}
	
	public void openTransfer(GlobalObjectClientBeanDefinition def) throws Exception
	{
		openTransfer(def, true);
	}
	
	public void openTransfer(GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception
	{
		checkFileObjectAcces();
		
		ContentRemote remContent = getContentRemote();
		ChangeHistoryUtils chu = null;
		if (makeHistory)
		{
			chu = new ChangeHistoryUtils(sessionController);
			chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, def, null);
		}

		// Cached here because every later transferContent call for this transfer passes it on.
		formatTableName = contentInterface.getFormat().getTableName();

		remContent.openTransfer(sessionController, contentInterface.getContent(), formatTableName);
		// The size written at close therefore covers only blocks sent after this call.
		fileSize = 0;
		isOpen = true;
		setSize = true;
	}
	
	public void closeTransfer() throws Exception
	{
		ContentRemote remContent = getContentRemote();
		// Without an open transfer the remote close and size update are skipped, but the flags are
		// still reset and tasks still run if writes happened.
		if(isOpen)
		{
			remContent.closeTransfer(sessionController, contentInterface.getContent());
			if (setSize)
			{
				contentInterface.setContentSize(fileSize);
			}
		}
		setSize = false;
		isOpen = false;
		// run configured content tasks once the written content is complete
		if (hadWrites)
		{
			ContentUtils contentUtils = new ContentUtils(sessionController, contentInterface);
			// false disables the automatic-user filter, so every matching task runs under the
			// current session.
			contentUtils.performContentTask(false);
			hadWrites = false;
		}
	}
	
	public void clearCache() throws Exception
	{
		ContentRemote remContent = getContentRemote();
		if(isOpen)
		{
			remContent.clearCache(sessionController, this.contentInterface.getId());
		}
	}
	
	public void transferContent(ContentTransferBean ctb, long blockNumber ) throws Exception
	{
		transferContent(ctb, blockNumber, null, true);
	}
	
	public void transferContent(ContentTransferBean ctb, long blockNumber, GlobalObjectClientBeanDefinition def) throws Exception
	{
		transferContent(ctb, blockNumber, def, true);
	}
	
	public void transferContent(ContentTransferBean ctb, long blockNumber, GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception
	{
		hadWrites = true;
		checkFileObjectAcces();
		
		ChangeHistoryUtils chu = null;
		if (makeHistory)
		{
			chu = new ChangeHistoryUtils(sessionController);
			chu.makeHistory((GlobalObjectClientBean)contentInterface, def);
		}
		
		// Example: blocks of 4096 and 1000 bytes leave fileSize at 5096 for closeTransfer.
		fileSize += ctb.getBufferLength();

		ContentRemote remContent = getContentRemote();

		remContent.transferContent(sessionController, ctb, this.contentInterface.getContent(), blockNumber, formatTableName, (int)blockSize);
	}
	
	public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception
	{
		hadWrites = true;
		// Marks the transfer open so closeTransfer issues the remote close; setSize is left
		// unchanged, so the size is rewritten only if openTransfer ran earlier.
		isOpen = true;
		checkFileObjectAcces();
		ChangeHistoryUtils chu = null;
		if (makeHistory)
		{
			chu = new ChangeHistoryUtils(sessionController);
			chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, null, null);
		}

		ContentRemote remContent = getContentRemote();

		// formatTableName comes from an earlier openTransfer or openForRead.
		remContent.transferContentUpdate(sessionController, ctb, this.contentInterface.getContent(), blockNumber, formatTableName, (int)blockSize);
	}
	
	public void setContent(InputStream is) throws Exception
	{
		setContent(is, null);
	}
	
	public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception
	{
		getContentRemote();
		ContentTransferBean ctb = null;
		
		try
		{
			openTransfer(def);
			// Example: with blockSize 4096 a 10000-byte stream becomes blocks 0, 1 and 2 of 4096,
			// 4096 and 1808 bytes; with blockSize 0 the first read yields nothing and no block is
			// sent.
			int countMax = (int)blockSize;
			int count = countMax;
			long blockNumber = 0;
			
			// A null stream still opens and closes the transfer, so history is recorded and the
			// content size is set to 0.
			if (is != null)
			{
				do
				{
					int wholeRead = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int read = 0;
					count = countMax;
					// fill one block from the stream, stopping early at end of stream
					do
					{
						// The buffer shrinks to the bytes still missing, so one block never
						// exceeds blockSize.
						byte[] buffer = new byte[count];
						read = is.read(buffer);
						if (read > 0)
						{
							wholeRead += read;
						}
						count -= read;
						if (read > 0)
						{
							baos.write(buffer, 0, read);
						}
						else
						{
							break;
						}
					}
					while (count > 0);
					// A pass that reads nothing ends the outer loop; a short last block is still
					// sent before the next pass finds the stream exhausted.
					if (wholeRead > 0)
					{
						ctb = new ContentTransferBean(baos.toByteArray(), baos.size());
						// Each block goes through transferContent, so the cached access check and
						// history with def run once per block.
						transferContent(ctb, blockNumber, def);
						baos.close(); baos = null; ctb=null;
					}
					else
					{
						baos.close(); baos = null;
						break;
					}
					blockNumber++;
				}
				while (true);
				is.close();
			}
			closeTransfer();
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		}
	}
	
	public void openForRead() throws Exception
	{
		// Read paths need the table name without opening a write transfer; call this before
		// getBuffer.
		formatTableName = contentInterface.getFormat().getTableName();
	}
	
	public void closeForRead() throws Exception
	{
		RoiTransactionHandler rth = null;
		try
		{
			// The remote close runs in its own transaction; on failure it is aborted and the error
			// is rethrown as an IOException with the original as its cause.
			rth = new RoiTransactionHandler();
			rth.begin();
			
			ContentRemote remContent = getContentRemote();
			remContent.closeForRead(sessionController, this.contentInterface);
			rth.end();
			// Cleared so the catch block does not abort a transaction that already ended.
			rth = null;
		}
		catch ( Exception ex)
		{
			try
			{
				if (rth != null)
				{
					// Failures while aborting are ignored so the original error is the one thrown.
					rth.abort();
				}
			}
			catch (Exception ex2)
			{}
			IOException ioException = new IOException(ex.getMessage());
			ioException.initCause(ex);
			throw (ioException);
		}
	}
	
	public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception
	{
		ContentRemote remContent = getContentRemote();
		// Uses the format table cached by openForRead or openTransfer.
		return remContent.getBuffer(sessionController, this.contentInterface.getContent(), blockNumber, formatTableName, contentSize, blockSize, bufferd);
	}
	
	private void checkFileObjectAcces() throws Exception
	{
		checkFileObjectAcces(contentInterface);
	}

	/**
	 * The result for the instance's own content is cached per instance. Any other object passed is
	 * checked on every call.
	 */
	private void checkFileObjectAcces(ContentInterface contentInterface) throws Exception
	{
		// the lock and access check is done only once per instance for its own content
		if(!hasBeenChecked || contentInterface != this.contentInterface)
		{
			// Only the own content marks the cache as filled; checking another object clears it,
			// so the next own-content call checks again.
			hasBeenChecked = contentInterface == this.contentInterface;
			
			LockUtils lockUtils = new LockUtils();
			lockUtils.checkLock(sessionController, (GlobalObjectClientBean)contentInterface, null);

			// hasWriteAccess is shared by all checked objects, so it always holds the result of
			// the most recent check.
			if (!contentInterface.checkEffectiveAccess(8))
			{
				hasWriteAccess = false;
			}
			else
			{
				hasWriteAccess = true;
			}
		}
		
		// Also reached with a cached result, so a denied instance fails on every later write.
		if (!hasWriteAccess)
		{
			ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsNotDelete", 2000);
		}
	}

	public void moveContent (Long docId, String sourceTable, String destinationTable) throws Exception
	{
		ContentRemote remContent = getContentRemote();
		remContent.moveContent(sessionController, docId, sourceTable, destinationTable);
	}
	
	public void copyContent (Long sourceDocId, Long destinationDocId, String sourceTable, String destinationTable) throws Exception
	{
		// The destination, not this instance's content, is checked and gets history before the
		// copy.
		ContentInterface cf = (ContentInterface)sessionController.getGlobalObjectById(destinationDocId);
		checkFileObjectAcces(cf);
		ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
		chu.makeHistoryWithUpdate((GlobalObjectClientBean)cf, null, null);
		ContentRemote remContent = getContentRemote();
		remContent.copyContent(sessionController, sourceDocId, destinationDocId, sourceTable, destinationTable);
	}
    
	public ContentRemote getContentRemote() throws Exception
	{
		try
		{
			// Created once per instance and reused by every remote call.
			if (this.contentRemote == null)
			{
				ContentHome home = (ContentHome)EJBHomeHolder.getHome("ejb/Content");
				this.contentRemote = home.create();
			}
			return this.contentRemote;
		}
		catch(Exception e)
		{
			// If handleException returns instead of throwing, callers receive null.
			ExceptionUtils.handleException(e);
			return null;
		}
	}
	
	/**
	 * Keyed by definition name and user, so automatic-task logins are reused across calls and
	 * instances.
	 */
	private static Hashtable contentTaskSessions = new Hashtable();
	/**
	 * Guards the lookup and insertion in getContentTaskSession.
	 */
	private Object ctSync = new Object();
	public void performContentTask(boolean runAuto) throws Exception
	{
		// Empty content runs no tasks.
		if (contentInterface.getContentSize() > 0)
		{
			try
			{
				String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask";
				MetaDb metaDb = sessionController.getMetaDbInstance();
				// Each child of the key is one task definition with Extension, Class, ACL,
				// DeleteFileAfterTask and AutomaticTaskUser values; only Extension is read without
				// its own catch, so its absence ends the search in the outer catch.
				String definitions[] = metaDb.listSimplePropertyBundle(key);
				if (definitions != null)
				{
					for (int i=0,len=definitions.length; i<len; i++)
					{
						String extension = metaDb.getSimplePropertyValue(key+"/"+definitions[i]+"/Extension")[0];
						// Example: name report.pdf matches extension .pdf; the first matching
						// definition wins, and the break below stops the search even when that
						// definition has no Class or an unknown ACL.
						if( this.contentInterface.getName().endsWith( extension ) )
						{
							String contentTask = null;
							try
							{
								contentTask = metaDb.getSimplePropertyValue(key+"/"+definitions[i]+"/Class")[0];
							}
							catch (Exception ex)
							{}
							if (contentTask != null)
							{
								String acl = null;
								try
								{
									acl = metaDb.getSimplePropertyValue(key+"/"+definitions[i]+"/ACL")[0];
								}
								catch (Exception ex)
								{}
								AccessControlListObjectClientBean aclObj = null;
								if (acl != null)
								{
									aclObj = this.sessionController.getAclByName(acl);
								}
								// a configured but unknown ACL disables the task
								if (!(acl != null && aclObj == null))
								{
									ContentTaskInterface contentTaskImpl = null;
									try
									{
										// The class is loaded by name and needs an accessible
										// no-argument constructor; a failure is only logged.
										contentTaskImpl  = (ContentTaskInterface)Class.forName(contentTask).newInstance();
									}
									catch (Exception ex)
									{
										System.err.println("Error creating contentTaskInterface: "+contentTask+", please check your properties");
									}
									if (contentTaskImpl != null)
									{
										boolean doDelete = false;
										try
										{
											// A missing value leaves doDelete false; Boolean
											// parsing treats anything other than true, ignoring
											// case, as false.
											doDelete = new Boolean(metaDb.getSimplePropertyValue(key+"/"+definitions[i]+"/DeleteFileAfterTask")[0]).booleanValue();
										}
										catch (Exception ex)
										{}
										
										String automaticTaskUser = null;
										try
										{
											automaticTaskUser = metaDb.getSimplePropertyValue(key+"/"+definitions[i]+"/AutomaticTaskUser")[0];
										}
										catch (Exception ex)
										{}
										// In automatic mode a definition without AutomaticTaskUser
										// is skipped; in manual mode every matching task runs.
										if (!runAuto || (runAuto && automaticTaskUser != null))
										{
											try
											{
												SessionController sessionRun = this.sessionController;
												ContentInterface ciRun = this.contentInterface;
												// automatic tasks run as the configured user if that differs from the current one
												if (runAuto && 
														(automaticTaskUser != null &&
																!automaticTaskUser.equalsIgnoreCase(sessionRun.getLoginUser().getName())))
												{
													try
													{
														sessionRun = this.getContentTaskSession(definitions[i], automaticTaskUser);
														if (sessionRun != null)
														{
															try
															{
																// The object is reloaded through the other session
																// so the task works on it as that session sees it.
																ciRun = (ContentInterface)sessionRun.getGlobalObjectById(this.contentInterface.getId());
															}
															catch (Exception ex)
															{
																System.err.println("AutomaticContentTask: Error getting object with user: "+automaticTaskUser+", id="+this.contentInterface.getId());
																ex.printStackTrace(System.err);
																ciRun = null;
															}
														}
													}
													catch (Exception ex)
													{
														ex.printStackTrace(System.err);
														sessionRun = null;
													}
												}
												// If the other login or reload failed, the task is
												// skipped and only the logged error remains.
												if (sessionRun != null &&
													ciRun != null)
												{
													contentTaskImpl.runTask(sessionRun, ciRun, doDelete);
												}
											}
											catch (Exception ex)
											{
												ex.printStackTrace(System.err);
											}
										}
									}
								}
							}
							break;
						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Reuses the cached session after reconnectIfNeeded, or logs in with the stored encoded system
	 * password; returns null if neither works.
	 */
	private SessionController getContentTaskSession(String def, String uName) throws Exception
	{
		SessionController sessionRun = null;
		String key = def+"_"+uName;
		synchronized (ctSync)
		{
			if (contentTaskSessions.containsKey(key))
			{
				try
				{
					sessionRun = (SessionController)contentTaskSessions.get(key);
					sessionRun.reconnectIfNeeded();
				}
				catch (Exception ex)
				{
					// A cached session that fails to reconnect is replaced by a new login.
					sessionRun = null;
				}
			}
			
			if (sessionRun == null)
			{
				String passWord = null;
				try
				{
					passWord = sessionController.getEncodedSystemPassword(uName);
				}
				catch (Exception ex)
				{}
				if (passWord != null)
				{
					try
					{
						CredentialObject credential = new CredentialObject();
						credential.setUserName(uName);
						credential.setPassWord(passWord);
						credential.setModulInfo("ContentTask");
						sessionRun = SessionController.connect(credential);
					}
					catch (Exception ex)
					{
						System.err.println("AutomaticContentTask: Error logging in with user: "+uName);
						ex.printStackTrace(System.err);
					}
				}
				else
				{
					System.err.println("AutomaticContentTask: Error getting password of user: "+uName);
					sessionRun = null;
				}
			}
			
			if (sessionRun != null)
			{
				// Stored under definition and user, e.g. definition ocr and user batch give key
				// ocr_batch.
				contentTaskSessions.put(key, sessionRun);
			}
		}
		
		return sessionRun;
	}

	/**
	 * Works on the format table from the last openTransfer or openForRead; the stored size changes
	 * only when setContentSize is true.
	 */
	public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception
	{
		ContentRemote remContent = getContentRemote();
		this.checkFileObjectAcces(this.contentInterface);
		if (makeHistory)
		{
			ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
			chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, null, null);
		}
		remContent.truncate(sessionController, contentInterface.getContent(), formatTableName, newFileLength, blockSize);
		if (setContentSize)
		{
			contentInterface.setContentSize(newFileLength);
		}
	}
	
	public ContentInterface getContentInterface()
	{
		return contentInterface;
	}

	public void setContentInterface(ContentInterface contentInterface)
	{
		// Replacing the content keeps the cached access result, format table and open flags.
		this.contentInterface = contentInterface;
	}
}
