/*
 * Maintains a Lucene full-text index of global objects, held either in database tables or in a
 * file-system copy, and answers searches against it. Indexing reads queued ids from three queue
 * tables (totextindex, totextindex1, totextindex2), deletes each id's old documents through an
 * IndexReader, then opens an IndexWriter and feeds valid objects to XMLIndexer, removing queue
 * rows as it goes. When the DoExportIndexToFS meta-db property is true, exportIndex and
 * importIndex mirror index files between the database directory and a local folder, comparing
 * length and second-rounded modification time. Searches expand placeholders, add access-control
 * clauses, use a static IndexSearcher whose changes are made under RoiIndexSyncBean.syncer, and
 * count concurrent searches to throttle them. The instance fields hasMoreDocuments and isDBIndex
 * carry results from one helper to the next, so helpers must run in the order the public methods
 * call them.
 */
package valdator.roi.lucene.ejb.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.WaitThread;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.IndexSearchInfoBean;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.ejb.mbeans.ToTextIndexInfo;
import valdator.roi.lucene.common.ValdatorAnalyzer;
import valdator.roi.lucene.common.XMLIndexer;
import valdator.roi.lucene.ejb.common.CustomIndexFSDirectory;
import valdator.roi.lucene.ejb.common.IndexDBDirectory;
import valdator.roi.lucene.ejb.common.IndexDBLock;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.lucene.ejb.common.LuceneSortComparator;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

public class RoiIndexEJB implements SessionBean {

	protected SessionContext context = null;
	/**
	 * Holds the outcome of the most recent deleteOrGetIndexFromList or doIndexing call on this
	 * instance: set true when the queue select runs, cleared when the window came back short or
	 * the queue table is empty. buildIndex reads it after each pass to tell its caller whether
	 * more work may remain.
	 */
	private boolean hasMoreDocuments = false;

	/**
	 * Set by openSearch and getIndexDirectory; true means the searcher came from the database and
	 * belongs to this call, so closeSearch closes it, while false means it is the shared
	 * file-system searcher and must stay open.
	 */
	private boolean isDBIndex = false;

	/**
	 * Shared by every bean instance in the JVM; it caches the file-system searcher so searches do
	 * not reopen the folder. Every assignment to it happens while holding RoiIndexSyncBean.syncer,
	 * and exportIndex closes and clears it before the folder's files are overwritten.
	 */
	public static IndexSearcher globalIndexSearcher = null;

	/**
	 * Used whenever a null index name is passed, and always by search and getTextFromObject, which
	 * take no index name.
	 */
	private static String defaultIndexName = "roiTextIndex";

	/**
	 * The lifecycle callbacks hold nothing open between calls, because every business method opens
	 * and closes its own connection.
	 */
	public void ejbCreate() {
	}
	public void ejbPassivate() {
	}
	public void ejbActivate() {
	}
	public void ejbRemove() {
	}
	
	public void setSessionContext(SessionContext sc) {
	    context = sc;
	}
	
    /**
     * Opens its own connection, asks doIndexing whether the queue table holds any rows, and only
     * then collects up to maxDocuments entries. No IndexReader is passed, so no index documents
     * are deleted here; with inIndexMode true, deletion rows (negative ids) are still removed from
     * the table. The result stays null when the table is empty or when
     * ExceptionUtils.handleException returns instead of throwing.
     */
    public Vector getNextIdsForIndexing(SessionController sessionController, int maxDocuments, String indexName,
	        String tableName, boolean inIndexMode) throws RemoteException, Exception {

        Vector ids = null;
        Connection conn = null;
        ConnectionUtils cu = null;
	    
	    try {
	        cu = new ConnectionUtils(sessionController);
	        conn = cu.getConnection();
            if (doIndexing(conn, tableName)) {
                ids = deleteOrGetIndexFromList(sessionController, conn, null, maxDocuments, indexName, tableName, inIndexMode);
            }
	    } catch (Exception ex) {
	        ex.printStackTrace(System.err);
	        ExceptionUtils.handleException(ex);
	    } finally {
	        // cu is still null if the ConnectionUtils constructor failed; the empty catch absorbs
	        // the resulting NullPointerException as well as any close failure.
	        try { cu.closeConnection(); } catch (Exception ex) {}
	    }
	    
	    return ids;
	}
	
	/**
	 * Runs one indexing cycle over the three queue tables and returns true when a pass ran while
	 * hasMoreDocuments was set, telling the caller to run another cycle. With
	 * amount.getAllAmount() of zero or less nothing is opened or locked and false is returned.
	 * Collection of ids for all three tables happens before the writer opens, because the reader
	 * that deletes old documents and the writer cannot be open together.
	 */
	@SuppressWarnings("deprecation")
    public boolean buildIndex(SessionController sessionController, TextIndexAmountBean amount, String indexName)
	        throws RemoteException, Exception {

		System.out.println("Begin buildind index...");
		boolean hasMoreToIndex = false;
        Connection conn = null;
        ConnectionUtils cu = null;

        IndexWriter indexWriter = null;
        IndexDBLock dbLock = null;
        indexName = indexName == null ? defaultIndexName : indexName;
        IndexReader indexReader = null;
        Analyzer analyzer = null;

		Directory directory = null;

        try {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();

            if (amount.getAllAmount() > 0) {
                // When the index lives in an exported folder the database lock is skipped, so it
                // only serialises writers of the database-held index; dbLock is assigned only
                // after obtainLock succeeds so the finally block never releases a lock it does not
                // hold.
                boolean isExported = isExportedIndex(sessionController, indexName);
                if (!isExported) {
                    IndexDBLock lock = new IndexDBLock(conn, indexName, "RoiLockFile");
                    lock.obtainLock();
                    // only a lock obtained here is released
                    dbLock = lock;
                }

                directory = getIndexDirectoryForIndexing(conn, sessionController, indexName);
                boolean createNewIndex = false;
                try {
                    // A write lock left behind by an interrupted writer would make the reader's
                    // deletions fail, so it is cleared forcibly; this relies on no other writer
                    // being active on the same directory at this time.
                    boolean isLocked = IndexReader.isLocked(directory);
                    if (isLocked) {
                        IndexReader.unlock(directory);
                    }

                    // The reader is opened so deleteOrGetIndexFromList can remove each queued id's
                    // existing documents before new versions are added, which turns a reindex into
                    // a replacement instead of a duplicate.
                    indexReader = IndexReader.open(directory);

                } catch (Exception ex) {
                    // An open failure is tolerated only when no index exists yet: indexReader then
                    // stays null, no deletions are made, and the writer below creates a fresh
                    // index.
                    if (IndexReader.indexExists(directory)) {
                        throw ex;
                    }
                }

                // get a list with ids to be indexed
                Vector[] idsToIndex = new Vector[3];

                
                // Pass i maps to its table and amount: i=0 reads totextindex with getAmount0(),
                // i=1 reads totextindex1 with getAmount1(), i=2 reads totextindex2 with
                // getAmount2(). With inIndexMode true, deletion rows are removed from each table
                // during collection.
                for (int i = 0; i < 3; i++) {
                    String tableName = "totextindex";
                    int maxDocuments = amount.getAmount0();
                    if (i > 0) {
                    	tableName = tableName + i;
                    }
                    if (i == 1) {
                    	maxDocuments = amount.getAmount1();
                    }
                    if (i == 2) {
                    	maxDocuments = amount.getAmount2();
                    }
                    
                	Vector idsToIndexAdd = deleteOrGetIndexFromList(sessionController, conn, indexReader, maxDocuments, indexName,
                            tableName, true);
                    idsToIndex[i] = idsToIndexAdd;
                }

	    		// Closing the reader commits its deletions and releases its write lock, which must
	    		// happen before the IndexWriter is created; a null reader means no index existed,
	    		// so createNewIndex switches the writer to creating one.
	    		if (indexReader != null) {
	    			indexReader.close();
	    			indexReader = null;
	    		} else {
	    			createNewIndex = true;
	    		}

	            analyzer = getAnalyzer(sessionController);
	            LuceneProperties lp = new LuceneProperties(sessionController);

	            // createNewIndex false opens the existing index for appending. The tuning values
	            // come from LuceneProperties; max buffered docs controls how many documents are
	            // held in memory before a flush, and compound files are off so each segment part
	            // is written as its own file.
	            indexWriter = new IndexWriter(directory, analyzer, createNewIndex);
	            indexWriter.setMergeFactor(lp.getMergeFactor());
	            indexWriter.setMaxFieldLength(lp.getMaxFieldLength());
	            indexWriter.setMaxMergeDocs(lp.getMaxMergeDocs());
	            indexWriter.setMaxBufferedDocs(lp.getMaxDocumentsByTransaction());
	            indexWriter.setUseCompoundFile(false);

	            // Repeats the table-name and amount mapping of the collection loop; passes with no
	            // collected ids are skipped, and a pass whose amount is 0 is skipped even if its
	            // vector is not empty.
	            for (int i=0; i<3; i++) {
	            	if (idsToIndex[i] != null && idsToIndex[i].size() > 0) {
                        String tableName = "totextindex";
                        int maxDocuments = amount.getAmount0();
                        if (i == 1) {
                        	maxDocuments = amount.getAmount1();
                        }
                        if (i == 2) {
                        	maxDocuments = amount.getAmount2();
                        }
                        if (i > 0) {
                        	tableName = tableName + i;
                        }

		            	System.out.println("Beginning pass " + i + ", amount: " + maxDocuments);
		            	if (maxDocuments > 0) {
		            		System.out.println("IDs to index: "+idsToIndex[i].size());
				            buildIndexFromList(sessionController, conn, idsToIndex[i], indexWriter, indexName, tableName, i);
		            		System.out.println("End of pass " + i);
				            // buildIndexFromList does not change hasMoreDocuments, so the value
				            // read here is the one left by the last collection or doIndexing call
				            // on this instance.
				            if (hasMoreDocuments) {
				            	hasMoreToIndex = true;
				            }
		            	}
	            	}
	            }

	    		System.out.println("End of index-building, hasMore? " + hasMoreToIndex);

	    		// The lock is released and nulled here on success so the finally block, which
	    		// repeats every release for the failure path, does not release it a second time.
	    		if (dbLock != null) {
	                dbLock.releaseLock();
	                dbLock = null;
	    		}

                // Closing the writer flushes buffered documents to the directory; nulling it stops
                // the finally block from closing it again.
                indexWriter.close();
                indexWriter = null;
	                
	        }

    	} catch (Exception e) {
	    	// Whether the caller sees a failure depends on ExceptionUtils.handleException; if it
	    	// returns, the method goes on to return the current hasMoreToIndex value.
	    	e.printStackTrace(System.err);
	        ExceptionUtils.handleException(e);

        } finally {
        	// Each resource is released in its own try so one failing close does not skip the
        	// rest; directory and cu may be null when an early step failed, and the empty catches
        	// absorb that too.
        	try {
			    if (indexWriter != null)
			        indexWriter.close();
		    } catch (Exception ex) {}

	        try {
			    if (dbLock != null)
			        dbLock.releaseLock();
		    } catch (Exception ex) {}

	        try {
			    if (indexReader != null)
			        indexReader.close ();
		    } catch (Exception ex) {}

		    try {
		    	directory.close();
		    } catch (Exception ex) {}

	        try {
	            cu.closeConnection();
	        } catch (Exception ex) {}
	    }

		return hasMoreToIndex;
	}

	/**
	 * Copies the database-held index files into the folder named by ExportIndexDirectory, using
	 * the folder with an "_indexing" suffix when forIndexing is true, so the folder ends up with
	 * the same file set, lengths and second-rounded times. Only runs when DoExportIndexToFS is
	 * true; otherwise it just closes the shared searcher so the next search falls back to the
	 * database index.
	 */
	public void exportIndex(SessionController sessionController, String indexName, boolean forIndexing)
	        throws RemoteException, Exception {
	
		int countNew = 0;
		int countDel = 0;
		int countUpd = 0;
		int countAll = 0;
	
	    String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
	    MetaDb metaDb = null;
	    try {
	        // If the meta-db instance cannot be obtained, metaDb stays null and the lookup below
	        // throws, which its catch absorbs, leaving exportIndex false.
	        metaDb = sessionController.getMetaDbInstance();
	    } catch (Throwable t) {
	    }
	    boolean exportIndex = false;
	    try {
	        // new Boolean(String) is true only for "true" in any letter case; any other value, a
	        // missing property or an exception leaves the export switched off.
	        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
	    } catch (Throwable t) {
	    }
	
	    if (exportIndex) {

	    	// The search copy is about to be overwritten, so the shared searcher over it is closed
	    	// first; the indexing copy lives in a different folder and needs no searcher closed.
	    	if (!forIndexing) {
	    		synchronized (RoiIndexSyncBean.syncer) {
		    	if (globalIndexSearcher != null) {
			    	// close actual globalIndexSearcher
			    	globalIndexSearcher.close();
			    	globalIndexSearcher = null;
	            }
	    		}
	        }

	        Connection conn = null;
	        ConnectionUtils cu = null;
	
	        indexName = indexName == null ? defaultIndexName : indexName;
	        cu = new ConnectionUtils(sessionController);
	        // The connection is opened outside the try, so a failure here propagates with nothing
	        // yet to close.
	        conn = cu.getConnection();
	
	        try {
	            IndexDBDirectory dbDirectory = new IndexDBDirectory(conn, indexName, false);
	
	            long time = System.currentTimeMillis();
	
	            String indexDir = null;
	            try {
	                indexDir = metaDb.getSimplePropertyValue(baseKey + "/" + "ExportIndexDirectory")[0];
	                // The "_indexing" suffix matches the folder that getIndexDirectoryForIndexing
	                // writes to and that importIndex reads from.
	                if (indexDir != null && forIndexing) {
	                	indexDir = indexDir+"_indexing";
	                }
	            } catch (Throwable t) {
	            }
	
	            if (indexDir != null) {

	            	File indexDirFile = new File(indexDir);
	        		// The folder is created up front because FSDirectory.getDirectory is called
	        		// with create false and only opens what is already there.
	        		if (!indexDirFile.exists()) {
	        			indexDirFile.mkdirs();
	        		}
	            	
	            	FSDirectory directory = FSDirectory.getDirectory(indexDir, false);
	                System.out.println("ExportIndex: directory: " + indexDir);
	            	
	                // fsEntries starts as every file in the folder; each database file found there
	                // is removed from it, and whatever is left after the copy loop is deleted, so
	                // the folder mirrors the database file set.
	                Hashtable fsEntries = new Hashtable();
	                String [] items = directory.list();
	                if (items != null) {
	                	for (int i=0, len=items.length; i<len; i++) {
	                		fsEntries.put(items[i], items[i]);
	                	}
	                }
	                
	                // ExportIndexLock is written before copying and normally removed by the
	                // leftover sweep at the end; finding it at the start means a previous export
	                // did not finish, so every folder file is deleted to force a full copy.
	                boolean isCorrupt = directory.fileExists("ExportIndexLock");

	                if (isCorrupt) {
	                    System.out.println("ExportIndex: Index corrupt, make new");
	                	Enumeration enmer = fsEntries.keys();
	                	while (enmer.hasMoreElements()) {
	                		String name = (String)enmer.nextElement();
	                		directory.deleteFile(name);
	                	}
	                	fsEntries.clear();
	                }

                	// The marker is written before any file is copied so an interruption part-way
                	// leaves it behind for the next run to detect.
                	IndexOutput fsOutTmp = directory.createOutput("ExportIndexLock");
                	fsOutTmp.close();
                	fsEntries.put("ExportIndexLock", "ExportIndexLock");
                	

	                items = dbDirectory.list();
	                if (items != null) {

	                	for (int i=0, len=items.length; i<len; i++) {
	                		countAll++;
	                		long fLen = -1;
	                		// A database file whose length cannot be read keeps fLen at -1 and is
	                		// skipped entirely, so a same-named folder file stays in fsEntries and
	                		// is deleted by the final sweep.
	                		try {
	                			fLen = dbDirectory.fileLength(items[i]);
	                		} catch (Exception ex) {
	                		}
	                		if (fLen != -1) {
	                			// Both sides are compared at whole-second precision via cutTime,
	                			// so a file-system timestamp with coarser resolution does not
	                			// count as a change.
	                			long fMod = cutTime(dbDirectory.fileModified(items[i]));
	                			boolean doCreate = true;
	                			
	                			// fsFMod defaults to the current time; if the folder file's time
	                			// cannot be read it stays so, which differs from fMod and makes
	                			// the timestamp get set below.
	                			long fsFMod = System.currentTimeMillis();
	                			if (directory.fileExists(items[i])) {
		                			fsEntries.remove(items[i]);
		                			long fsFLen = -1;
		                			try {
		                			 fsFLen = directory.fileLength(items[i]);
		                			} catch (Exception ex) {
		                			}
		                			try {
		                	 			fsFMod = cutTime(directory.fileModified(items[i]));
		                			} catch (Exception ex) {
		                			}
	
		                			// A folder copy is rewritten when its length is unreadable,
		                			// the lengths differ or the rounded times differ. For example,
		                			// database time 5000700 ms and folder time 5000200 ms both
		                			// round to 5000000, so with equal lengths the file is left
		                			// alone.
		                			if (fsFLen == -1 || fsFLen != fLen || fsFMod != fMod) {
	    	                			countUpd++;
	    	                			doCreate = false;
	                	             	// The outdated file is removed and rewritten in full from
	                	             	// the database input; doStream copies exactly fLen bytes.
	                	             	directory.deleteFile(items[i]);
	                	             	IndexOutput fsOut = directory.createOutput(items[i]);
	
	                	        		IndexInput dbIn = dbDirectory.openInput(items[i]);
	                	             	
	                	             	try {
	                	             		doStream(items[i], dbIn, fLen, fsOut);
	                	             	} finally {
		                	        		dbIn.close();
		                	        		fsOut.close();
	                	        		}
	                	        		sessionController.reconnectIfNeeded();
		                			
		                		} else if (fsFLen != -1) {
		                			doCreate = false;
		                		}
	                			}
	                			
	                			
	                			// doCreate is still true only when the folder had no file of this
	                			// name.
	                			if (doCreate) {
	                				countNew++;
	                				IndexOutput fsOut = directory.createOutput(items[i]);
	                				
	                				IndexInput dbIn = dbDirectory.openInput(items[i]);
		                        	
	                				try {
			                        	doStream(items[i], dbIn, fLen, fsOut);
	                				} finally {
			                			dbIn.close();
		        	        			fsOut.close();
	                				}
	        		        		sessionController.reconnectIfNeeded();
	        		        		// The freshly written file carries the current time, which
	        		        		// differs from the database time, so it is read back to
	        		        		// trigger the timestamp update below.
	        		        		try {
	        		        			fsFMod = cutTime(directory.fileModified(items[i]));
	        			        	} catch (Exception ex) {
	        		        		}

	                			}
	        		        	
	        		        	// Stamping the folder file with the database's rounded time makes
	        		        	// the next export see equal times and skip the file.
	        		        	File fsFile = new File(indexDir + "/" + items[i]);
	        		        	if (fsFile != null && fsFMod != fMod) {
	        		        		fsFile.setLastModified(fMod);
	        		        	}
		                	}
	                	}
	                }
	                
                	// Leftovers are folder files with no database counterpart plus the
                	// ExportIndexLock marker. For example, with folder files _1.cfs, _2.cfs and
                	// segments and database files _2.cfs and segments, _1.cfs and the marker are
                	// deleted and countDel ends at 2.
                	Enumeration enmer = fsEntries.keys();
                	while (enmer.hasMoreElements()) {
                		String name = (String)enmer.nextElement();
                		countDel++;
                		directory.deleteFile(name);
                	}

                	directory.close();
	                dbDirectory.close();

	            } else {
	                System.out.println("Could not export index, ExportIndexDirectory not set");
	            }

                System.out.println("ExportIndex: finished in: "+(System.currentTimeMillis()-time) +"\n"
                        +"  count: "+countAll+"\n"
                        +"  new  : "+countNew+"\n"
                        +"  upd  : "+countUpd+"\n"
                        +"  del  : "+countDel);

	            // globalIndexSearcher was cleared above, so openSearch builds a new shared
	            // searcher over the updated folder; the null connection means it cannot fall back
	            // to the database index.
	            if (!forIndexing) {
		            openSearch(null, sessionController, indexName);
	            }

	        } finally {
	            try {cu.closeConnection();} catch (Exception ex) {}
	        }
	    } else {
	    	// With export off, any shared file-system searcher is closed and cleared so later
	    	// searches open the database index; close errors are ignored.
	    	synchronized (RoiIndexSyncBean.syncer) {
	    	if (globalIndexSearcher != null) {
		    	// close actual globalIndexSearcher
	    		try {
	    			globalIndexSearcher.close();
	            } catch (Exception ex) {
	            }
		    	globalIndexSearcher = null;
	        }
	    	}
	    }
	}

	/**
	 * Copies the index files from the "_indexing" folder into the database index so the database
	 * ends up with the folder's file set, lengths and second-rounded times. The ExportIndexLock
	 * marker lives in the database here, and a leftover marker aborts the import with an exception
	 * instead of rebuilding. Does nothing unless DoExportIndexToFS is true.
	 */
	public void importIndex(SessionController sessionController, String indexName)
	        throws RemoteException, Exception {

		int countNew = 0;
		int countDel = 0;
		int countUpd = 0;
		int countAll = 0;

	    String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
	    MetaDb metaDb = null;
	    try {
	        metaDb = sessionController.getMetaDbInstance();
	    } catch (Throwable t) {
	    }
	    boolean exportIndex = false;
	    try {
	        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
	    } catch (Throwable t) {
	    }
	
	    if (exportIndex) {

	        Connection conn = null;
	        ConnectionUtils cu = null;
	
	        indexName = indexName == null ? defaultIndexName : indexName;
	        cu = new ConnectionUtils(sessionController);
	        conn = cu.getConnection();
	
	        try {
	            IndexDBDirectory dbDirectory = new IndexDBDirectory(conn, indexName, false);
	
	            long time = System.currentTimeMillis();
	
	            String indexDir = null;
	            try {
	                indexDir = metaDb.getSimplePropertyValue(baseKey + "/" + "ExportIndexDirectory")[0];
	            	// Import always reads the indexing folder, the one buildIndex and optimize
	            	// write to through getIndexDirectoryForIndexing when export is on.
	            	if (indexDir != null) {
	            		indexDir = indexDir+"_indexing";
	            	}
	            } catch (Throwable t) {
	            }

	            if (indexDir != null) {

	            	File indexDirFile = new File(indexDir);
	        		if (!indexDirFile.exists()) {
	        			indexDirFile.mkdirs();
	        		}
	            	
	            	FSDirectory directory = FSDirectory.getDirectory(indexDir, false);
	                System.out.println("ImportIndex: directory: " + indexDir);

	                // Despite its name, fsEntries here holds the database file names; those not
	                // found in the folder are deleted from the database at the end.
	                Hashtable fsEntries = new Hashtable();
	                String [] items = dbDirectory.list();
	                if (items != null) {
	                	for (int i=0, len=items.length; i<len; i++) {
	                		fsEntries.put(items[i], items[i]);
	                	}
	                }
	
	                // Unlike export, a leftover marker stops the import, leaving the database
	                // files untouched until the marker is removed.
	                boolean isCorrupt = dbDirectory.fileExists("ExportIndexLock");
	
	                if (isCorrupt) {
                        throw new Exception("ImportIndex: Index in DB is corrupt, aborting (ExportIndexLock exists, but should not)");
	                }

                	// The marker is written into the database before copying and normally removed
                	// by the leftover sweep, unless the folder itself holds a file of that name.
                	IndexOutput fsOutTmp = dbDirectory.createOutput("ExportIndexLock");
                	fsOutTmp.close();
                	fsEntries.put("ExportIndexLock", "ExportIndexLock");

	                items = directory.list();
	                if (items != null) {

	                	for (int i=0, len=items.length; i<len; i++) {
	                		countAll++;
	                		long fLen = -1;
	                		try {
	                			fLen = directory.fileLength(items[i]);
	                		} catch (Exception ex) {
	                		}
	                		if (fLen != -1) {
	                			// Roles are reversed from exportIndex: fLen and fMod describe the
	                			// folder file, fsFLen and fsFMod the database entry.
	                			long fMod = cutTime(directory.fileModified(items[i]));
	                			boolean doCreate = true;
	                			
	                			long fsFMod = System.currentTimeMillis();
	                			if (dbDirectory.fileExists(items[i])) {
		                			fsEntries.remove(items[i]);
		                			long fsFLen = -1;
		                			try {
		                			 fsFLen = dbDirectory.fileLength(items[i]);
		                			} catch (Exception ex) {
		                			}
		                			try {
		                	 			fsFMod = cutTime(dbDirectory.fileModified(items[i]));
		                			} catch (Exception ex) {
		                			}
	
		                			// Same rule as in export: a database entry is rewritten when
		                			// its length is unreadable or its length or rounded time
		                			// differs from the folder file.
		                			if (fsFLen == -1 || fsFLen != fLen || fsFMod != fMod) {
	    	                			countUpd++;
	    	                			doCreate = false;
		                				dbDirectory.deleteFile(items[i]);
	                	             	IndexOutput dbOut = dbDirectory.createOutput(items[i]);
	                	             	
	                	        		IndexInput fsIn = directory.openInput(items[i]);
	                	             	try {
	                	            		doStream(items[i], fsIn, fLen, dbOut);
	                	             	} finally {
		                	        		fsIn.close();
		                	                dbOut.close();
	                	        		}
	        		        		
	                	        		
		                		} else if (fsFLen != -1) {
		                			doCreate = false;
		                		}
	                			}
	                			
	                			
	                			if (doCreate) {
	                				countNew++;
	                             	IndexOutput dbOut = dbDirectory.createOutput(items[i]);
	                             	
	        		        		IndexInput fsIn = directory.openInput(items[i]);
	        		        		try {
	        		        			doStream(items[i], fsIn, fLen, dbOut);
	        		        		} finally {
	        		        			fsIn.close();
			                			dbOut.close();
	        		        		}
	        		        		// The newly written database entry carries a fresh time, so it
	        		        		// is read back to trigger the touchFile below.
	        		        		try {
	        		        			fsFMod = cutTime(dbDirectory.fileModified(items[i]));
	        			        	} catch (Exception ex) {
	        		        		}
	        		        	}
	        		        	
		                		// The database entry is stamped with the folder file's rounded
		                		// time so the next import sees equal times and skips it.
		                		if (fsFMod != fMod) {
		                			dbDirectory.touchFile(items[i], fMod);
		                		}
		                	}
	                	}
	                }
	                
                	// Database files absent from the folder and the ExportIndexLock marker are
                	// removed, which also clears the way for the next import.
                	Enumeration enmer = fsEntries.keys();
                	while (enmer.hasMoreElements()) {
                		String name = (String)enmer.nextElement();
                		dbDirectory.deleteFile(name);
                		countDel++;
                	}

                	dbDirectory.close();
	                directory.close();

	            } else {
	                System.out.println("Could not import index, ExportIndexDirectory not set");
	            }

                System.out.println("ImportIndex: finished in: "+(System.currentTimeMillis()-time) +"\n"
                        +"  count: "+countAll+"\n"
                        +"  new  : "+countNew+"\n"
                        +"  upd  : "+countUpd+"\n"
                        +"  del  : "+countDel);

	        } finally {
	            try {cu.closeConnection();} catch (Exception ex) {}
	        }
	    }
	}

	/**
	 * Integer division drops the millisecond part before multiplying back, e.g. 98765 becomes
	 * 98000, so two times within the same second compare equal.
	 */
	private long cutTime(long time) {
		return time / 1000 * 1000;
	}

	/**
	 * Copies exactly fLen bytes from in to out in 32768-byte chunks, deriving each chunk size from
	 * the input's file pointer rather than from a read count. For fLen 70000 the chunks are 32768,
	 * 32768 and 4464, then the remaining size is 0 and the loop ends. Progress is printed every
	 * 100 chunks, roughly every 3 MB.
	 */
	private void doStream(String name, IndexInput in, long fLen, IndexOutput out) throws Exception {
		
		System.out.println("Write/Read from index: ("+name+"): Size: "+(fLen/1024/1024)+" MB");
        long totalAmount = 0;
        long counter = 0;
        int amnt = 32768;
        byte[] buffer = new byte[amnt];
        while (true) {
            counter++;
        	long fp = in.getFilePointer();
        	// Remaining bytes, capped at the buffer size; fLen must be the true input length,
        	// because the loop stops only when the pointer reaches it.
        	long tmpRead = fLen-fp;
        	if (tmpRead > amnt) {
        		tmpRead = amnt;
        	}
        	in.readBytes(buffer, 0, (int) tmpRead);
        	if (tmpRead > 0) {
                totalAmount += tmpRead;
                out.writeBytes(buffer, (int)tmpRead);
                if (counter%100 == 0)
		            System.out.println("Write/Read from index ("+name+"): "+(totalAmount/1024/1024)+" MB / "+(fLen/1024/1024)+" MB");
        	} else {
        		break;
        	}
        }
	}

	/**
	 * Merges the index segments through IndexWriter.optimize, taking the same database lock as
	 * buildIndex unless the index is exported. Returns true only when optimize completed without
	 * an exception; otherwise the failure goes to ExceptionUtils.handleException.
	 */
	public boolean optimize(SessionController sessionController, String indexName) throws RemoteException, Exception {

        System.out.println("optimize Index");

        Connection conn = null;
        ConnectionUtils cu = null;

        IndexWriter indexWriter = null;
        IndexDBLock dbLock = null;
        indexName = indexName == null ? defaultIndexName : indexName;
        boolean optimizeOk = false;

        try {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            
			boolean isExported = isExportedIndex(sessionController, indexName);
			if (!isExported) {
                IndexDBLock lock = new IndexDBLock(conn, indexName, "RoiLockFile");
                lock.obtainLock();
                // only a lock obtained here is released
                dbLock = lock;
			}
            
            Directory directory = getIndexDirectoryForIndexing(conn, sessionController, indexName);

            Analyzer analyzer = getAnalyzer(sessionController);

            // create false opens the existing index, so this needs an index that already exists in
            // the chosen directory.
            indexWriter = new IndexWriter(directory, analyzer, false);
            indexWriter.optimize();
            
            if (dbLock != null) {
                dbLock.releaseLock();
                dbLock = null;
            }

            optimizeOk = true;

    	} catch (Exception e) {
	    	e.printStackTrace(System.err);
	        ExceptionUtils.handleException(e);

        } finally {
        	try {
			    if (indexWriter != null)
			        indexWriter.close();
		    } catch (Exception ex) {}

	        try {
			    if (dbLock != null)
			        dbLock.releaseLock();
		    } catch (Exception ex) {}

	        try {
	            cu.closeConnection();
	        } catch (Exception ex) {}
	    }

		return optimizeOk;
	}

	/**
	 * Runs the database-specific statement getIndexStatement19 with the index name, reads a count
	 * from its first column and returns true when it exceeds
	 * LuceneProperties.getOptimizedFactor(). SQL errors are printed and yield false.
	 */
	private boolean doIndexOptimize(SessionController sessionController, Connection conn, String indexName) throws Exception {
   		
		boolean doOptimize = false;
   		PreparedStatement pstmt = null;
   		ResultSet rs = null;
   		DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
   		
   		try {
   	   		pstmt = conn.prepareStatement(dbi.getIndexStatement19());
   	   		pstmt.setString(1, indexName);
   	   		rs = pstmt.executeQuery();
   	   		if (rs != null) {
   	            if (rs.next()) {
   	            	int count = rs.getInt(1);
   	            	
   	   				LuceneProperties lp = new LuceneProperties(sessionController);

	   	            if (count > lp.getOptimizedFactor())
	   	            	doOptimize = true;
   	            }
   	   		}
   		} catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            try {
            	if (rs != null) {
            		rs.close();
            		rs = null;
            	}
            } catch (Exception ex) {}
            try {
		        if (pstmt != null) {
		        	pstmt.close();
		        	pstmt = null;
		        }
            } catch (Exception ex) {}
        }

        return doOptimize;
    }

    /**
     * Returns true when the queue table has any rows. The select yields max(sortid) minus
     * (min(sortid) minus 1), the span of sort ids, e.g. 5..12 gives 8; because max is never below
     * min it is at least 1 for a non-empty table. An empty table gives SQL NULL, which getInt
     * reads as 0, so false is returned and hasMoreDocuments is cleared. SQL errors are printed and
     * also give false.
     */
    private boolean doIndexing(Connection conn, String tableName) throws Exception {

		boolean doIndexing = false;
   		PreparedStatement pstmt = null;
   		ResultSet rs = null;
   		
   		try {
			pstmt = conn.prepareStatement("select nullif(max(sortid) - (min(sortid) - 1),0) from "+tableName);
   			
            rs = pstmt.executeQuery();
            if (rs != null) {
                if (rs.next()) {
                	int count = rs.getInt(1);

                	if (count > 0) {
                    	doIndexing = true;
                	} else {
                    	hasMoreDocuments = false;
                	}
                }
            }
             
   		} catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            try {
            	if (rs != null) {
            		rs.close();
            		rs = null;
            	}
            } catch (Exception ex) {}
            try {
		        if (pstmt != null) {
		        	pstmt.close();
		        	pstmt = null;
		        }
            } catch (Exception ex) {}
        }

        return doIndexing;
    }

    /**
     * Selects the queue rows inside a sort-id window of maxDocuments starting at the smallest
     * SORTID and wraps each in an IndexObjectHolder in ascending SORTID order. A positive ID is an
     * indexing request whose object is checked with isObjectValidForIndex; a negative ID requests
     * deletion of object |ID|. With a reader, every id's existing documents are deleted from the
     * index, so reindexed objects are replaced rather than duplicated. Only deletion rows are
     * removed from the table here; indexing rows are removed later by buildIndexFromList.
     */
    private Vector deleteOrGetIndexFromList(SessionController sessionController, Connection conn, IndexReader indexReader, int maxDocuments,
            String indexName, String tableName, boolean inIndexMode) throws RemoteException, Exception {
    	// begins to collect the ids to be indexed
        Vector idsToIndex = new Vector();
   		PreparedStatement ps = null;
   		PreparedStatement ps1 = null;
   	    ResultSet rs = null;
   	    
        try {
   			int i = 0;

   			long minSortId = 0;
   		    ToTextIndexInfo.getInstance();
   			String minSelect = "select min(SORTID) from "+tableName;
   		    ps = conn.prepareStatement(minSelect);
   		    rs = ps.executeQuery ();
   		    if (rs != null) {
   		    	rs.next();
   		    	// Window bound: with min SORTID 500 and maxDocuments 100 the select below takes
   		    	// SORTID < 600, at most 100 rows when sort ids are consecutive and fewer when
   		    	// there are gaps. An empty table reads as 0, giving a bound of maxDocuments.
   		    	minSortId = rs.getLong(1)+maxDocuments;
   		    }
   		    rs.close();
   		    ps.close();
   		    
   		    System.out.println("getting from "+tableName+" < "+minSortId);
   		    
   		    // get ids of objects that are deleted, or should be indexed
   		    String select = "select ID,SORTID from " + tableName + " where SORTID < ? " +
		            		"order by SORTID asc";

	        ps = conn.prepareStatement(select);
	        ps.setLong(1, minSortId);
	        
	        rs = ps.executeQuery ();

	        if (rs != null) {
	            if (inIndexMode) {
	            	ps1 = conn.prepareStatement("delete from " + tableName + " where ID=?");
	            }
	            
	        	// Assumed true before scanning and cleared after the loop if the window came back
	        	// short.
	        	hasMoreDocuments = true;

	            while (rs.next()) {
	                
	                long myId = rs.getLong(1);
	                long id = myId;
	                // The sign only marks deletion; the object id itself is the absolute value.
	                if (id < 0) {
	                	id = -1 * id;
	                }
	                boolean shouldBeanIndexed = false;
	                IndexObjectHolder ioh = new IndexObjectHolder();
	                
	                if (myId > 0) {
	                	shouldBeanIndexed = isObjectValidForIndex(sessionController, id);
	                	ioh.setDelete(false);
	                	
	                } else {
	                	// a negative ID marks an object to be deleted
	                	shouldBeanIndexed = false;
	                	ioh.setDelete(true);
	                }

	                // indexed object-holder with ID, isDelete, isIndexed
	                ioh.setId(new Long(id));
	                ioh.setIndexed(shouldBeanIndexed);
	                idsToIndex.addElement(ioh);

	                if (indexReader != null) {
		    			// Documents are matched on the "id" field by the decimal id string; this
		    			// runs for deletion and indexing rows alike.
		    			Term term = new Term("id",""+id);
		    			indexReader.deleteDocuments(term);
	                }

	                i++;
	                	
	                // delete entry for idsToIndex
	                if (myId < 0) {
	                 	try {
	                    if (inIndexMode) {

	            				ps1.setLong(1, myId);
	            				ps1.execute();

	                        }
	                 	} catch (Exception ex) {}
	                }
	            }

	            // With maxDocuments 100, 98 rows gives i=98 < 99, so the queue is treated as
	            // drained; 99 or 100 rows keep hasMoreDocuments true.
	            if (i < maxDocuments-1)
	            	hasMoreDocuments = false;
	        }

        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionUtils.handleException(e);
        } finally {
	    	try {
		            rs.close(); rs = null;
	    	} catch (Exception ex) {}
	    	try {
	            ps.close(); ps = null;
	    	} catch (Exception ex) {}
	    	try {
	    		if (ps1 != null) {
	    			ps1.close(); ps1 = null;
	    		}
	    	} catch (Exception ex) {}
        }
        return idsToIndex;
    }

    /**
     * Returns true only when the object loads, its upper-cased class name is not in
     * ClassnameNotToTextindex, none of its folder paths starts with a NotIndexedFolders entry
     * (ignoring case), and its name does not match NotIndexedObjectNames through
     * MetaDbNameMatcherUtils. Any exception while loading or checking the object yields false. The
     * exclusion settings are read again on every call.
     */
    private boolean isObjectValidForIndex(SessionController sessionController, long myId) throws Exception {
       	boolean indexMe = false;
       	Hashtable notIndexHash= new Hashtable();

        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
        String classnamesNotToIndex = rpmd.getClassnameNotToTextindex();
		
		String notIndexedClassName = null;
		if (classnamesNotToIndex != null) {
			classnamesNotToIndex = classnamesNotToIndex.toUpperCase();
			// Tokens are split on commas without trimming, so a list written as "A, B" stores "
			// B", which will not equal a class name.
			StringTokenizer st = new StringTokenizer(classnamesNotToIndex,",");
			while (st.hasMoreElements()) {
				notIndexedClassName = st.nextToken();
				if (notIndexedClassName != null && !notIndexHash.containsKey(notIndexedClassName)) {
					notIndexHash.put(notIndexedClassName,"");
				}
			}
		}

		String [] notIndexInThisPaths = null;
		MetaDb mdb = null;
		try {
			mdb = sessionController.getMetaDbInstance();
			notIndexInThisPaths = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedFolders");
        } catch (Throwable t) {}

        GlobalObjectClientBean clientBean = null;
        String className = null;
        
        try {
            try {
                clientBean = sessionController.getGlobalObjectById(new Long(myId));
        		className = clientBean.getClassName().toUpperCase();
                if (!notIndexHash.containsKey(className)) {
                	indexMe = true;
	                
		       		if (notIndexInThisPaths != null) {

		       			try {
		    				String [] allPaths = clientBean.getAllFolderPath();

			    			if (allPaths != null) {
        			    		int lenAll = allPaths.length;
        			    		int lenNot = notIndexInThisPaths.length;
        			    		for (int xA=0;xA < lenAll;xA++) {
        			    			if (allPaths[xA] != null) {
				    	       			for (int xN=0;xN < lenNot;xN++) {
				    	       				if (notIndexInThisPaths[xN] != null) {
				    	    					// Prefix match ignoring case: a path "/Archive/Old"
				    	    					// is excluded by a NotIndexedFolders entry
				    	    					// "/archive". The break leaves only the inner loop,
				    	    					// but indexMe stays false once cleared.
				    	    					if (allPaths[xA].toUpperCase().startsWith(notIndexInThisPaths[xN].toUpperCase())) {
				    	    						indexMe = false;
				    	    						System.out.println("Do not Index this (NotIndexInThisPaths): "+allPaths[xA]);
				    	    						break;
				    	    					}
				    	       				}
				    	       			}
        			    			}
        			    		}
			    			}
			    		} catch (Exception ex) {}
		       		}

			        if (indexMe && mdb != null) {
			            MetaDbNameMatcherUtils mu = new MetaDbNameMatcherUtils(mdb);
			
			            indexMe = !mu.nameMatches(clientBean.getName(), "MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedObjectNames");
			        }
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        	ex.printStackTrace(System.err);
        }

        return indexMe;
    }

    /**
     * Walks the collected holders in order; for each non-deletion holder it indexes the object
     * through XMLIndexer when it was judged valid, then deletes its queue row whether or not it
     * was indexed. Deletion holders are skipped because their rows were handled during collection.
     * ToTextIndexInfo receives the time and a queue count increment for every holder, and the pass
     * number goes to XMLIndexer unchanged.
     */
    private void buildIndexFromList(SessionController sessionController, Connection conn, Vector idsToIndex,
            IndexWriter indexWriter, String indexName, String tableName, int pass) throws RemoteException, Exception {

   		PreparedStatement pstmt = null;

        try {
        	pstmt = conn.prepareStatement("delete from " + tableName + " where ID=?");
        	
	    	int len = idsToIndex.size();
	        XMLIndexer xmlIndexer = new XMLIndexer();

	    	for (int i=0; i<len; i++) {

	            IndexObjectHolder ioh = (IndexObjectHolder)idsToIndex.elementAt(i);
                long myId = ioh.getId();
	    	    
                GlobalObjectClientBean clientBean = null;
                ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
                ttii.setLastObjectIndexTime(new Date());
                ttii.setActIndexQueue(ttii.getActIndexQueue()+1);

	    	    if (!ioh.isDelete()) {
                    try {
		                // This inner catch means an object that fails to load or index is logged
		                // and its queue row is still removed, so it is not retried.
		                try {
		                	if (ioh.isIndexed()) {
		            	        // get global object to be indexed
		                		clientBean = sessionController.getGlobalObjectById(new Long(myId));
		                        ttii.setActIndexedObjectId(clientBean.getId());
		                		
		                		System.out.println("Indexing: id: " + clientBean.getId() + " "+i+"/"+len+",Memory Free/total ="
		                                + (Runtime.getRuntime().freeMemory() / 1024) + "/"
		                                + (Runtime.getRuntime().totalMemory() / 1024));
		                		
		    		            xmlIndexer.indexNewDocument(sessionController, clientBean, indexWriter, pass);
		                        sessionController.reconnectIfNeeded();
		                	}
	
		                } catch (Exception e) {
		                    e.printStackTrace(System.err);
		                }
		                
    					// A failed delete is ignored, leaving the row to be picked up again in a
    					// later cycle.
    					pstmt.setLong(1, myId);
    					try {
	    					pstmt.execute();
	    	    	    } catch (Exception ex) {
			    	    }
	
                    } catch (Exception e) {
		            	e.printStackTrace(System.err);
		            }
	    	    }
        	}
	        
     	} catch (Exception e) {
	    	e.printStackTrace(System.err);
	        ExceptionUtils.handleException(e);
	    		
     	} finally {
	    	try {
	        	pstmt.close();
	        	pstmt = null;
	    	} catch (Exception ex) {}
        }
    }

	/**
	 * Returns the matching object ids as strings, ordered by LuceneSortComparator on each hit's
	 * sort field; with withInfo an IndexSearchInfoBean holding the total hit count is inserted at
	 * position 0. Before searching it waits for a free slot in the shared search counter and gives
	 * up through ExceptionUtils.handleException once the wait budget is spent.
	 */
	public Vector search(SessionController sessionController, String queryString, int maxSearchResult, boolean withInfo)
		    throws RemoteException, Exception {
		
		Vector vResult = new Vector();
		ArrayList aResult = new ArrayList();
	
		String indexName = defaultIndexName;
	    // Defaults: wait at most 30000 ms in 100 ms steps, and -1 for the parallel limit means it
	    // is taken from RoiIndexSyncBean.getMaxSearchCounter(). Meta-db values override them, and
	    // unreadable or non-numeric values keep the defaults.
	    long maxWaitTime = 30000;
	    long waitTime = 100;
	    int maxSearchCounter = -1;
	    try {
			MetaDb mdb = sessionController.getMetaDbInstance();
	        try {
	        	String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxWaitTime")[0];
	        	maxWaitTime = new Long(value).longValue();
	        } catch (Throwable x1) {}
	        try {
	        	String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/WaitTime")[0];
	        	waitTime = new Long(value).longValue();
	        } catch (Throwable x1) {}
	        try {
	        	String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxParalellSearch")[0];
	        	maxSearchCounter = new Integer(value).intValue();
	        } catch (Throwable x1) {}
        } catch (Throwable t) {}

        new RoiIndexSyncBean();
	    boolean search = false;
	    // Admission loop: under the syncer lock it checks the stop flag and the counter, and a
	    // limit of 0 means unlimited. With 30000 ms and 100 ms steps there are up to 300 waits
	    // before the method gives up.
	    while (!search && maxWaitTime > 0) {
	    	synchronized (RoiIndexSyncBean.syncer) {
		        System.out.println("search stopped? "+RoiIndexSyncBean.getStopSearch());
	
	            if (!RoiIndexSyncBean.getStopSearch()) {
	
	                if (maxSearchCounter == -1) {
	                	maxSearchCounter = RoiIndexSyncBean.getMaxSearchCounter();
	                }
	                if (RoiIndexSyncBean.getSearchCounter() < maxSearchCounter || maxSearchCounter == 0) {
	                	RoiIndexSyncBean.addSearchCounter();
	                	search = true;
	                }
	            }
	    	}
	        if (!search) {
		        System.out.println("Search Wait : "+maxWaitTime);
	        	WaitThread wt = new WaitThread(waitTime);
	        	wt.doWait();
	        	maxWaitTime -= waitTime;
	        }
	    }

	    try {
		    if (search) {
		    	
		        // A non-positive maximum means unlimited.
		        maxSearchResult = maxSearchResult <= 0 ? Integer.MAX_VALUE : maxSearchResult;
		        Connection conn = null;
		        ConnectionUtils cu = null;
		    	// changeQueryString returns null when tokenizing fails, in which case nothing is
		    	// searched and an empty vector is returned.
		    	queryString = changeQueryString(queryString, sessionController);
		        if (queryString != null) {
			        try {
					    cu = new ConnectionUtils(sessionController);
					    conn = cu.getConnection();
					
		    	        String key = null;
		    	        String sortField = null;
					    queryString = addAccessToQuery(sessionController, queryString, conn);
						
						long timeAll = System.currentTimeMillis();
		
						IndexSearcher searcher = openSearch(conn, sessionController, indexName);
	
		            	System.out.println("init dbdirectory: "+(System.currentTimeMillis()-timeAll));
		            	System.out.println("Search init : "+(System.currentTimeMillis()-timeAll));
	
		                long time = System.currentTimeMillis();
		                
		                Hits hits = searchInternal(queryString, searcher, sessionController);
		                
		                System.out.println("Suchzeit : "+(System.currentTimeMillis()-time));
		                
		                long timeHits = 0;
		                
		                if (hits != null) {
		                	
		    	        	int len = hits.length();
		    	        	Hashtable hash = new Hashtable();
		    	        	
		        	        timeHits = System.currentTimeMillis();
                            LuceneProperties lp = new LuceneProperties(sessionController);
                            int maxHits = lp.getTextIndexMaxHits();
                            // TextIndexMaxHits, when not -1, caps the result size if it is smaller
                            // than the requested maximum.
                            if (maxHits != -1 && maxHits < maxSearchResult) {
                                maxSearchResult = maxHits;
                            }

		        	        int j = 0;
		                	for (int i = 0; i < len && (maxSearchResult == -1 || i < maxSearchResult); i++) {
		                		
		                		Document d = null;
		                		
		                		d = hits.doc(i);
		
		                		key = d.get("id");
	        	                sortField = d.get("lucenelongsortfield");
	        	                // Without a stored sort field the hit's position is used, so such
	        	                // hits sort by their place in index order.
	        	                if (sortField == null) {
	        		                sortField = i+"";
	        	                }
		
		                		if (key != null) {
		                	        // Only the first hit for each id is kept; later hits carrying
		                	        // the same id are dropped.
		                	        if (!hash.containsKey(key)) {
		                				hash.put(key,"");
		                				LuceneResultBean lrb = new LuceneResultBean(key,sortField);
		                				aResult.add(lrb);
		                		        j++;		                				
		                	        }
		                		} else {
		                			try {
		                				System.out.println("ERROR Document : " + hits.id(i));
		                				String content = d.get("content");
		                				System.out.println("Key is null content = \n"+content);
		                			} catch (Exception ex) {ex.printStackTrace(System.err);}
		                		}
		                	}

		                	LuceneSortComparator lsc = new LuceneSortComparator();
		                	Collections.sort(aResult,lsc);
		                	
		                	int lenA = aResult.size();
		                	for (int index=0;index<lenA;index++) {
		                		LuceneResultBean lrb = (LuceneResultBean)aResult.get(index);
		                		vResult.addElement(lrb.getKey());
		                	}

		                	// The reported count is the full hit count, which can exceed the
		                	// number of ids returned.
		                	int hitCount = hits.length();
		                	System.out.println("Length = "+hitCount);
		                	if (withInfo) {
		                		IndexSearchInfoBean isib = new IndexSearchInfoBean();
		                		isib.setSearchCount(hitCount);
		                		vResult.insertElementAt(isib, 0);
		                	}
		                	System.out.println("vResult.size = "+vResult.size());
		                }
		                System.out.println("hits auslesen : "+(System.currentTimeMillis()-timeHits));
		                
		                // Closes the searcher only when it came from the database; the shared
		                // file-system searcher stays open for other searches.
		                closeSearch(searcher);
			
		    	        System.out.println("gesamte Suchzeit : "+(System.currentTimeMillis()-timeAll));
					
				    } catch (Exception e) {
				    	e.printStackTrace(System.err);
				        ExceptionUtils.handleException(e);
		
				    } finally {
				        try {
				            cu.closeConnection();
					    } catch (Exception ex) {}
			    	}
		        }
		        
		    } else {
		    	ExceptionUtils.handleException("MaxWaitTime expired (Query: '"+queryString+"').","valdator.roi.remote.exception.SearchMaxWaitTimeExpired",500);
		    }
	    } finally {
	    	// Runs in finally so an admitted search always gives back its slot, even when the
	    	// search failed.
	    	if (search) {
		    	synchronized (RoiIndexSyncBean.syncer) {

		        	RoiIndexSyncBean.removeSearchCounter();
		    	}
	    	}
	    }
        return vResult;
	}

	/**
	 * Relies on isDBIndex as left by the latest openSearch on this instance.
	 */
	private void closeSearch(IndexSearcher searcher) throws Exception {
		if (isDBIndex) {
			searcher.close();
		}
	}

	/**
	 * Parses with the configured analyzer on the "content" field and AND as default operator, so
	 * "foo bar" requires both terms. Parse errors go to ExceptionUtils.handleException; results
	 * come back in index order rather than by score.
	 */
	private Hits searchInternal(String queryString, IndexSearcher searcher, SessionController sessionController) throws Exception {
        Hits hits = null;
        Query query = null;
        
        try {
            System.out.println("lucene query : " + queryString);
    	    QueryParser qp = new QueryParser("content", getAnalyzer(sessionController));
    	    qp.setDefaultOperator(QueryParser.AND_OPERATOR);
    	    query = qp.parse(queryString);
            System.out.println("QueryParser : " + query.toString("content"));

        } catch (Throwable e) {
            ExceptionUtils.handleException(e);
        }

        Sort sort = Sort.INDEXORDER;

        hits = searcher.search(query, sort);
        return hits;
    }

	private Analyzer getAnalyzer(SessionController sessionController) {
		return ValdatorAnalyzer.getAnalyzer(sessionController);
	}

	/**
	 * Returns the shared searcher when one exists, leaving isDBIndex unchanged. Otherwise, with
	 * export on and the folder present, it builds a file-system searcher and stores it as the
	 * shared one; failing that, and given a connection, it builds a per-call database searcher and
	 * closes any shared one. With a null connection and no usable folder it returns null.
	 */
	private IndexSearcher openSearch(Connection conn, SessionController sessionController, String indexName) throws Exception {
		IndexSearcher searcher = null;
        if (globalIndexSearcher == null) {
			String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
		    MetaDb metaDb = null;
		    try {
		        metaDb = sessionController.getMetaDbInstance();
		    } catch (Throwable t) {
		    }
		    boolean exportIndex = false;
		    try {
		        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
		    } catch (Throwable t) {
		    }
		
	        boolean fsIndex = false;
		    if (exportIndex) {
	            // --- FS-Index
		        String indexDir = null;
		        try {
		            indexDir = metaDb.getSimplePropertyValue(baseKey + "/" + "ExportIndexDirectory")[0];
		        } catch (Throwable t) {
		        }
		
		        if (indexDir != null) {
		            try {
		            	File f = new File(indexDir);
		            	if (f.exists()) {
		            		synchronized (RoiIndexSyncBean.syncer) {
		            		// Checked again under the lock because another thread may have stored
		            		// a searcher after the unlocked test above.
		            		searcher = globalIndexSearcher;
		            		if (searcher == null) {
		    	            CustomIndexFSDirectory directory = new CustomIndexFSDirectory(indexDir, false);
		
		                    searcher = new IndexSearcher(directory);
		            		}
		                    isDBIndex = false;
		                    fsIndex = true;
		                    globalIndexSearcher = searcher;
		                    System.out.println("openSearch: used FS-Index: "+indexDir);
		            		}
		            	}
		            } catch (Exception ex) {
		            	ex.printStackTrace(System.err);
		            }
		        }
		    }
		    // exportIndex passes a null connection, so from there no database searcher is built.
		    if (!fsIndex && conn != null) {
	            IndexDBDirectory dbDirectory = new IndexDBDirectory(conn, indexName, false, true);
	            searcher = new IndexSearcher(dbDirectory);

	            synchronized (RoiIndexSyncBean.syncer) {
	            if (globalIndexSearcher != null) {
                	// close actual globalIndexSearcher
	            	try {
                    	globalIndexSearcher.close();
                    } catch (Exception ex) {}
                	globalIndexSearcher = null;
	            }
	            }
                isDBIndex = true;
                System.out.println("openSearch: used DB-Index: ");

	        }
        } else {
            searcher = globalIndexSearcher;
        }
        return searcher;
	 }
	
	/**
	 * Chooses where index writers work: the "_indexing" folder when export is on and that folder
	 * exists, otherwise the database directory. With export on but the folder absent it falls back
	 * to the database.
	 */
	private Directory getIndexDirectoryForIndexing(Connection conn, SessionController sessionController, String indexName) throws Exception {
		Directory directory = null;
		
		String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
	    MetaDb metaDb = null;
	    try {
	        metaDb = sessionController.getMetaDbInstance();
	    } catch (Throwable t) {
	    }
	    boolean exportIndex = false;
	    try {
	        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
	    } catch (Throwable t) {
	    }
	
        boolean fsIndex = false;
	    if (exportIndex) {
            // --- FS-Index
	        String indexDir = null;
	        try {
	            indexDir = metaDb.getSimplePropertyValue(baseKey + "/" + "ExportIndexDirectory")[0];
	            if (indexDir != null) {
            		indexDir = indexDir+"_indexing";
	            }
	        } catch (Throwable t) {
	        }
	
	        if (indexDir != null) {
	            try {
	            	File f = new File(indexDir);
	            	if (f.exists()) {
	    	            directory = new CustomIndexFSDirectory(indexDir, false);
	    	            fsIndex = true;
	            	}
	            } catch (Exception ex) {
	            	ex.printStackTrace(System.err);
	            }
	        }
	    }
	    if (!fsIndex && conn != null) {
	    	directory = new IndexDBDirectory(conn, indexName, false);		
	    }

	    return directory;
	}

	/**
	 * Writes a file of zero bytes into the "TestLarge" database index, replacing any file of that
	 * name. The total is rounded up to whole 32768-byte chunks, e.g. 100000 bytes requested gives
	 * 4 chunks and 131072 bytes written.
	 */
	public void testLargeIndexCommit(SessionController sessionController, String name, long amountInBytes) throws RemoteException, Exception {

		Connection conn = null;
        ConnectionUtils cu = null;
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();

        IndexDBDirectory dbDirectory = new IndexDBDirectory(conn, "TestLarge", false);
        try {
        	if (dbDirectory.fileExists(name)) {
        		dbDirectory.deleteFile(name);
        	}
         	IndexOutput dbOut = dbDirectory.createOutput(name);
        	
	        long totalAmount = 0;
	        long counter = 0;
	        int amnt = 32768;
	        byte[] buffer = new byte[amnt];

	        while (totalAmount < amountInBytes) {
	            counter++;
            	totalAmount += amnt;
                dbOut.writeBytes(buffer, amnt);
                if (counter%100 == 0)
		            System.out.println("testLargeIndexCommit: Write/Read from index ("+name+"): "+(totalAmount/1024/1024)+" MB / "+(amountInBytes/1024/1024)+" MB");
	        }
	        dbOut.close();

	    } finally {
	        try {dbDirectory.close();} catch (Exception ex) {}
	        try {cu.closeConnection();} catch (Exception ex) {}
	    }
	}
	
	/**
	 * Returns the DoExportIndexToFS switch; indexName is not consulted, so the answer is the same
	 * for every index.
	 */
	private boolean isExportedIndex(SessionController sessionController, String indexName) throws Exception {
		boolean isExportedIndex = false;
		String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
	    MetaDb metaDb = null;
	    try {
	        metaDb = sessionController.getMetaDbInstance();
	    } catch (Throwable t) {
	    }
	    boolean exportIndex = false;
	    try {
	        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
	    } catch (Throwable t) {
	    }
	
        boolean fsIndex = false;
	    if (exportIndex) {
	        isExportedIndex = true;
	    }
        return isExportedIndex;
	}

	/**
	 * Makes the same choice as openSearch, returning a directory instead of a searcher: the search
	 * folder without the "_indexing" suffix when export is on and the folder exists, else a
	 * database directory opened with the same arguments openSearch uses.
	 */
	private Directory getIndexDirectory(Connection conn, SessionController sessionController, String indexName) throws Exception {
		Directory directory = null;
		
		String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";
	    MetaDb metaDb = null;
	    try {
	        metaDb = sessionController.getMetaDbInstance();
	    } catch (Throwable t) {
	    }
	    boolean exportIndex = false;
	    try {
	        exportIndex = new Boolean(metaDb.getSimplePropertyValue(baseKey + "/" + "DoExportIndexToFS")[0]).booleanValue();
	    } catch (Throwable t) {
	    }
	
        boolean fsIndex = false;
	    if (exportIndex) {
            // --- FS-Index
	        String indexDir = null;
	        try {
	            indexDir = metaDb.getSimplePropertyValue(baseKey + "/" + "ExportIndexDirectory")[0];
	        } catch (Throwable t) {
	        }
	
	        if (indexDir != null) {
	            try {
	            	File f = new File(indexDir);
	            	if (f.exists()) {
	    	            directory = new CustomIndexFSDirectory(indexDir, false);
	                    isDBIndex = false;
	    	            fsIndex = true;
	            	}
	            } catch (Exception ex) {
	            	ex.printStackTrace(System.err);
	            }
	        }
	    }
	    if (!fsIndex && conn != null) {
	    	directory = new IndexDBDirectory(conn, indexName, false, true);		
	    }

	    return directory;
	}

	/**
	 * Does nothing; the shared searcher is replaced only through exportIndex and openSearch.
	 */
	public void reopenIndexSearcher(SessionController sessionController, String indexName) throws Exception, RemoteException { }

	/**
	 * Gets the contents of the given tag fields from the first search hit.
	 * @param sessionController
	 * @param queryString
	 * @param tags the field names to read
	 * @return the field names mapped to their contents
	 * @throws RemoteException
	 * @throws Exception
	 */
	public Hashtable getTextFromObject(SessionController sessionController, String queryString,
			Hashtable tags) throws RemoteException, Exception {

		// Applies the same query rewriting and access clauses as search, then reads each requested
		// field from the first hit in index order, mapping a missing field to an empty string. No
		// hits, a null query or no tags give an empty table. This path does not take a slot in the
		// search counter.
		Connection conn = null;
        ConnectionUtils cu = null;
    	queryString = changeQueryString(queryString, sessionController);
        Hashtable tagRet = new Hashtable();
		String indexName = defaultIndexName;
        if (queryString != null && tags != null && tags.size() > 0) {

	        try {
			    cu = new ConnectionUtils(sessionController);
			    conn = cu.getConnection();
			
			    queryString = addAccessToQuery(sessionController, queryString, conn);

				IndexSearcher searcher = openSearch(conn, sessionController, indexName);

            	// Only the first Result would be acceptable!
            	int hitPos = 0;
                Hits hits = searchInternal(queryString, searcher, sessionController);
                
                if (hits != null && hits.length() > hitPos) {
                	
                	Enumeration enm = tags.keys();
                	while (enm.hasMoreElements()) {
		                Document d = hits.doc(hitPos);
			            String key = enm.nextElement().toString();
                        String content = d.get(key);
                        
                        tagRet.put(key,content == null ? "":content);
                	}
                }
		
                closeSearch(searcher);
	
		    } catch (Exception ex) {
		    	ex.printStackTrace(System.err);
		        ExceptionUtils.handleException(ex);

		    } finally {
		        try { cu.closeConnection(); } catch (Exception ex) {}
		    }
        }
        return tagRet;
	}

	/**
	 * Expands the ${USERID:}, ${CLASSID:}, ${ACTDATE:} and ${ACTDATETIME:} placeholders, checks
	 * that the result parses, and appends the deletor filter. Non-admin users also get the owner
	 * and ACL clause. For user 10, private ACL 5 and user ACLs 5, 7 and 8 the appended text is "
	 * AND (((owner:10 NOT acl:5) OR (acl:7 OR acl:8)) OR (owner:10 AND acl:5))".
	 */
	private String addAccessToQuery(SessionController sessionController, String queryString, Connection conn)
	        throws Exception {

	    queryString = replaceUserId(queryString, sessionController);
	    queryString = replaceClassId(queryString, sessionController);
	    queryString = replaceDate(queryString, sessionController);
	    queryString = replaceDateTime(queryString, sessionController);

	    // the user query has to be complete on its own before it is grouped with the access clauses
	    boolean parsed = false;
	    try {
	        // The parsed query is discarded; only whether parsing succeeds matters, and a failure
	        // ends in an exception even if handleException returns.
	        new QueryParser("content", getAnalyzer(sessionController)).parse(queryString);
	        parsed = true;
	    } catch (Throwable e) {
	        ExceptionUtils.handleException(e);
	    }
	    if (!parsed) {
	        throw new Exception("Query could not be parsed: " + queryString);
	    }
	
	    // The user query is wrapped in parentheses so its own OR terms cannot bind to the added
	    // clauses.
	    queryString = "(" + queryString + ") AND (deletor:0 OR deletor:" + sessionController.getLoginUser().getId() + ") ";
	
	    if (!sessionController.isAdminEnabled()) {
	
	        AccessControlListObjectClientBean privateAcl = sessionController.getAclByName("Private");
	        String privateAclId = "" + privateAcl.getId().longValue();
	
	        Vector vUserAcl = getUserAcls(sessionController, conn);
	
	        String ownerId = "" + sessionController.getLoginUser().getId().longValue();
	
	        // (creator==10 not acl.id=123) or ((acl=111 or acl=222 or acl=333) or (creator=10 and acl=private))
	        String accessCheck = " AND (((owner:" + ownerId + " NOT acl:" + privateAclId + ")";
	
	        int len = vUserAcl.size();
	
	        if (len > 0) {
	            String aclCheck = "";
	            String orString = "";
	            for (int i = 0; i < len; i++) {
	                String acl = (String) vUserAcl.elementAt(i);
	                // The private ACL is left out of the OR list because private objects are
	                // allowed only through the owner clause appended below; if every user ACL is
	                // the private one, no OR group is added.
	                if (!acl.equals(privateAclId)) {
	                    aclCheck += orString + "acl:" + acl;
	                    orString = " OR ";
	                }
	            }
	            if (aclCheck.length() > 0) {
	                accessCheck += " OR (" + aclCheck + ")";
	            }
	        }
	        accessCheck += ")";
	        accessCheck += " OR (owner:" + ownerId + " AND acl:" + privateAclId + ")";
	
	        accessCheck += ")";
	        queryString += accessCheck;
	    }

	    return queryString;
	}

	/**
	 * Replaces each ${USERID:name} with that user's id and ${USERID:} with the login user's id,
	 * repeating until no marker remains; a user that cannot be found gives -1. For login user 10,
	 * "owner:${USERID:}" becomes "owner:10". p2 finds the colon inside the marker, and p3 the
	 * first closing brace after the marker's start.
	 */
	public static String replaceUserId(String queryString, SessionController sessionController) throws Exception {

	    int p1 = -1;
	    
	    while ((p1 = queryString.indexOf("${USERID:")) != -1) {
	        String pre = queryString.substring(0, p1);
	        String post = queryString.substring(p1);

	        int p2 = post.indexOf(":");
	        int p3 = post.indexOf("}");
	        String userId = post.substring(p2 + 1, p3);
	        post = post.substring(p3 + 1);

	        long lUserId = -1;
	        if (userId.length() > 0) {
	            try {
	              lUserId = sessionController.getUserByName(userId).getId().longValue();
	            } catch (Exception ex) {}
	        } else {
	            lUserId = sessionController.getLoginUserId().longValue();
	        }
	        queryString = pre + lUserId + post;
	    }
        return queryString;
	}

	/**
	 * Replaces each ${CLASSID:name} with the id of the class looked up by the upper-cased name; an
	 * empty name, an unknown class or a failed lookup gives 1.
	 */
	public static String replaceClassId(String queryString, SessionController sessionController) throws Exception {
	
	    int p1 = -1;
	    
	    while ((p1 = queryString.indexOf("${CLASSID:")) != -1) {
	        String pre = queryString.substring(0, p1);
	        String post = queryString.substring(p1);
	
	        int p2 = post.indexOf(":");
	        int p3 = post.indexOf("}");
	        String classId = post.substring(p2 + 1, p3);
	        post = post.substring(p3 + 1);
	
	        long lClassId = 1;
	        if (classId.length() > 0) {
	            try {
	                ClassObjectClientBean co = sessionController.getClassObject(classId.toUpperCase());
	                lClassId = co != null ? co.getId().longValue() : 1;
	            } catch (Exception ex) {}
	        }
	        queryString = pre + lClassId + post;
	    }
	    return queryString;
	}

	/**
	 * Replaces each ${ACTDATE:n} with today's date shifted by n days in yyyyMMdd form, using the
	 * default time zone; ${ACTDATE:} means today and ${ACTDATE:-7} seven days ago. A non-numeric n
	 * throws NumberFormatException.
	 */
	public static String replaceDate(String queryString, SessionController sessionController) throws Exception {
	
	    int p1 = -1;
	
	    while ((p1 = queryString.indexOf("${ACTDATE:")) != -1) {
	        String pre = queryString.substring(0, p1);
	        String post = queryString.substring(p1);
	
	        int p2 = post.indexOf(":");
	        int p3 = post.indexOf("}");
	        String days = post.substring(p2 + 1, p3);
	        post = post.substring(p3 + 1);
	
	        long idays = 0;
	        if (days.length() > 0) {
	            idays = Long.parseLong(days);
	        }
	        Date now = new Date();
	        Date targetDate = new Date(now.getTime() + (idays * 24 * 60 * 60 * 1000));
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	        queryString = pre + sdf.format(targetDate) + post;
	    }
	
	    return queryString;
	}

	/**
	 * Replaces each ${ACTDATETIME:n} with the current time shifted by n seconds in yyyyMMddHHmmss
	 * form; an empty n means now and a non-numeric one throws NumberFormatException.
	 */
	public static String replaceDateTime(String queryString, SessionController sessionController) throws Exception {
	
	    int p1 = -1;
	
	    while ((p1 = queryString.indexOf("${ACTDATETIME:")) != -1) {
	        String pre = queryString.substring(0, p1);
	        String post = queryString.substring(p1);
	
	        int p2 = post.indexOf(":");
	        int p3 = post.indexOf("}");
	        String seconds = post.substring(p2 + 1, p3);
	        post = post.substring(p3 + 1);
	
	        long iseconds = 0;
	        if (seconds.length() > 0) {
	            iseconds = Long.parseLong(seconds);
	        }
	        Date now = new Date();
	        Date targetDate = new Date(now.getTime() + (iseconds * 1000));
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	        queryString = pre + sdf.format(targetDate) + post;
	    }
	
	    return queryString;
	}

    /**
     * Rewrites each term that starts with "*" so the parser never sees a leading wildcard: with
     * LeftTruncateChars "a,b", "*haus" becomes "(haus OR a*haus OR b*haus)". The tokenizer returns
     * the delimiters too, so spacing and operators are kept, and a lone "*" passes unchanged. Any
     * exception, such as a null query, makes it return null.
     */
    private String changeQueryString(String queryString, SessionController sessionController) {
		
		String sRet = null;
		LuceneProperties lp = new LuceneProperties(sessionController);
		String delims = lp.getSearchDelims();
		String startStrings = lp.getLeftTruncateChars();

		try {
	    	StringTokenizer st = new StringTokenizer(queryString,delims,true);
	    	StringBuffer sb = new StringBuffer();
	    	while (st.hasMoreTokens()) {
	    		String token = st.nextToken();
	    		int lenToken = token.length();

	    		if (token.startsWith("*") && lenToken > 1) {

		    		StringTokenizer strTok = new StringTokenizer(startStrings,",");
    	    		sb.append("(");
    	    		sb.append(token.substring(1));
    	    		String sOR = " OR ";
			    	
    	    		while (strTok.hasMoreTokens()) {
                        sb.append(sOR);
                        sb.append(strTok.nextToken());
                        sb.append(token);
    	    		}
    	    		sb.append(")");

	    		} else {
	    			sb.append(token);
	    		}
	    	}
	    	
	    	sRet = sb.toString();
	    	
    	} catch (Exception e) { }

    	return sRet;
	}

	/**
	 * Runs the database-specific ACL select with the session role's id bound to both parameters
	 * and returns the ACL ids as decimal strings. Exceptions propagate to the caller after the
	 * statement and result set are closed.
	 */
	private Vector getUserAcls(SessionController sessionController, Connection conn) throws RemoteException, Exception {

	    Vector vResult = new Vector();
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	
	    try {
	        DatabaseUtils du = new DatabaseUtils();
	        DatabaseInterface di = du.getDatabaseInterfaceImpl();
	
	        pstmt = conn.prepareStatement(di
	                .getObjectAccessSelectAclId());
	        long roleId = sessionController.getRole().getId().longValue();
	        pstmt.setLong(1, roleId);
	        pstmt.setLong(2, roleId);
	
	        rs = pstmt.executeQuery();
	
	        while (rs.next()) {
	            vResult.addElement("" + rs.getLong(1));
	        }
	
	    } finally {
	        try {
	            rs.close();
	            rs = null;
	        } catch (Exception ex) {
	        }
	        try {
	            pstmt.close();
	            pstmt = null;
	        } catch (Exception ex) {
	        }
	    }
	    return vResult;
	}
}
