/*
 * Generates and caches a cleaned-up plain-text version of a global object's content, and reads
 * that text back with an optional length cap. getDocumentText calls createDocumentText, which runs
 * createDocumentTextThreaded inside a transaction while holding a lock for the object's id, so
 * concurrent calls for the same id run one at a time. All instances share one static session
 * controller, created or refreshed by connect() before each object is reloaded. A nested thread
 * class wraps the same creation call so it can run in the background.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.lucene.common.XMLIndexer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;

public class DocumentTextHelper {
	/**
	 * Shared by every instance and every thread; it is set lazily by connect() and stays null if
	 * connecting fails.
	 */
	private static SessionController sessionController = null;
	/**
	 * Guards creation and refresh of the shared session controller in connect().
	 */
	public static Object connectLock = new Object();
	/**
	 * Maps a global object id to the lock object that serializes text creation for that id; the
	 * entry is removed when the last call for that id ends.
	 */
	static Hashtable lockTable = new Hashtable();

	public DocumentTextObjectClientBean createDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded,
			boolean forceCreate) throws Exception {


		return createDocumentTextThreaded(globalObject, updateIfNeeded, createIfNeeded, forceCreate);

	}



	/**
	 * Returns the existing text object when no regeneration is needed, the new or updated one
	 * otherwise, and null when the reloaded object is itself a text object or has no text and none
	 * was requested.
	 */
	public DocumentTextObjectClientBean createDocumentTextThreaded(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded,
			boolean forceCreate) throws Exception {

		RoiTransactionHandler transactionHandler = new RoiTransactionHandler();
		transactionHandler.begin();
		DocumentTextObjectClientBean bean = null;
		try {
			Object lockObj = null;
			synchronized (lockTable) {
				if (lockTable.containsKey(globalObject.getId())) {
					lockObj = lockTable.get(globalObject.getId());
				}
				else {
					// The one-element int array serves both as the per-id monitor and as the count
					// of calls currently using it.
					lockObj = new int[1];
					lockTable.put(globalObject.getId(), lockObj);
				}
				((int[]) lockObj)[0]++;
			}
			synchronized (lockObj) {
				connect();
				DocumentTextObjectClientBean docTO = null;
				// load global object via session controller
				globalObject = sessionController.getGlobalObjectById(globalObject.getId());
				if (!(globalObject instanceof DocumentTextObjectClientBean)) {
					docTO = globalObject.getDocumentText();
					boolean makeText = false;
					if (docTO != null && updateIfNeeded) {
						makeText = true;
						Date checkDate = globalObject.getLastModifyDate();
						// For content objects the content-modify date is compared instead of the
						// general modify date, so metadata-only edits do not trigger regeneration.
						if (globalObject instanceof ContentInterface) {
							ContentInterface file = (ContentInterface) globalObject;
							checkDate = file.getLastContentModifyDate();
						}

						System.err.println("Found a text-object: " + docTO.getLastModifyDate().getTime() + "==" + checkDate.getTime() + ": " + globalObject.getId() + " (" + globalObject.getClass().getName() + ")");

						if (docTO.getLastModifyDate().getTime() == checkDate.getTime()) {
							makeText = false; //nicht updategen. wenn timestamp gleich ist..
						}
					}
					// forceCreate overrides the timestamp check, and a missing text is only
					// created when createIfNeeded is set.
					if (forceCreate || (docTO == null && createIfNeeded)) {
						makeText = true;
					}
					if (makeText) {
						System.err.println("create new text: " + globalObject.getId());
						XMLIndexer xmlIndexer = new XMLIndexer();
						String content = xmlIndexer.getContent(sessionController, globalObject, globalObject.getId());
						// reconnect session controller if needed
						globalObject.getSessionController().reconnectIfNeeded();
						if (content == null) {
							content = "";
						}


						StringReader sReader = new StringReader(content);
						BufferedReader bReader = new BufferedReader(sReader);
						String line = null;

						StringBuffer result = new StringBuffer();

						// Blank and whitespace-only lines are dropped and every kept line ends in
						// CRLF, e.g. "a\n\n  \nb" becomes "a\r\nb\r\n".
						while ((line = bReader.readLine()) != null) {
							if (line.trim().length() > 0) {
								result.append(line + "\r\n");
							}

						}
						content = result.toString();

						if (docTO == null) {
							docTO = globalObject.addDocumentText(content);
						}
						else {
							docTO = globalObject.updateDocumentText(docTO, content);
						}

					}
					else {
						System.err.println("no new text has to be generated: " + globalObject.getId());
					}
				}
				transactionHandler.end();
				// Clearing the handler after a successful end stops the finally block from
				// aborting a committed transaction.
				transactionHandler = null;
				bean = docTO;
			}

		}
		finally {
			if (transactionHandler != null) {
				transactionHandler.abort();
				transactionHandler = null;
			}
			synchronized (lockTable) {
				if (lockTable.containsKey(globalObject.getId())) {
					int[] users = (int[]) lockTable.get(globalObject.getId());
					// The entry is removed only when the last concurrent caller for this id
					// finishes, so a later call gets a fresh lock object.
					if (--users[0] <= 0) {
						lockTable.remove(globalObject.getId());
					}
				}
			}
		}

		return bean;
	}

	public String getDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, int maxBytes) throws Exception {
		return getDocumentText(globalObject, updateIfNeeded, createIfNeeded, maxBytes, false);
	}

	/**
	 * A maxBytes of -1 means no limit; otherwise reading stops at the first 1024-char chunk that
	 * pushes the total past maxBytes and "...." is appended, so the text can run up to 1023 chars
	 * over the limit (maxBytes 1500 with full reads gives 2048 chars plus "....").
	 */
	public String getDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, int maxBytes, boolean forceCreate) throws Exception {

		String text = null;
		if (!(globalObject instanceof DocumentTextObjectClientBean)) {
			DocumentTextObjectClientBean docTO = createDocumentText(globalObject, updateIfNeeded, createIfNeeded, forceCreate);

			if (docTO != null) {
				StringBuffer res = new StringBuffer();
				InputStream contentStream = docTO.getContentStream();
				if (contentStream != null) {
					// Decodes with the platform default charset.
					InputStreamReader isr = new InputStreamReader(contentStream);
					try {
					char[] cbuf = new char[1024];
					int amount = 0;
					while (true) {
						int read = isr.read(cbuf, 0, 1024);
						if (read < 0) {
							break;
						}
						else {
							res.append(cbuf, 0, read);
							amount += read;
							if (maxBytes != -1 && amount > maxBytes) {
								res.append("....");
								break;
							}
						}
					}
					}
					finally {
						isr.close();
					}
				}
				text = res.toString();
			}
		}

		return text;
	}

	/**
	 * On the first call it logs in with the system user from RoiProperties; later calls only ask
	 * the existing controller to reconnect if needed.
	 */
	private static void connect() throws Exception {
		synchronized(connectLock) {
			if (sessionController == null) {
				System.err.println("Not connected, so reconnect...");
				try {
					RoiProperties rp = new RoiProperties();
					CredentialObject credential = new CredentialObject();
					credential.setUserName(rp.getRoiSystemUser());
					credential.setPassWord(rp.getRoiSystemPassword());
					credential.setModulInfo("DocumentTextHelper");


					sessionController = SessionController.connect(credential);

				}
				catch (Exception e) {
					sessionController = null;
				}
			}
			else {
				sessionController.reconnectIfNeeded();
			}		
		}

	}

	/**
	 * Runs createDocumentTextThreaded on a fresh helper; any exception is printed and leaves the
	 * result null, so read getDocumentTextObject only after the thread has finished, for example
	 * after join().
	 */
	private static class DocumentTextHelperThread extends Thread {

		GlobalObjectClientBean globalObject;
		boolean updateIfNeeded;
		boolean createIfNeeded;
		DocumentTextObjectClientBean dto;
		boolean forceCreate;

		private DocumentTextHelperThread(DocumentTextHelper owner, GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, boolean forceCreate) {
			super();
			this.owner = owner;
			this.globalObject = globalObject;
			this.updateIfNeeded = updateIfNeeded;
			this.createIfNeeded = createIfNeeded;
			this.forceCreate = forceCreate;
		}

		private final DocumentTextHelper owner;

		public void run() {
			try {
				DocumentTextHelper dth = new DocumentTextHelper();
				dto = dth.createDocumentTextThreaded(globalObject, updateIfNeeded, createIfNeeded, forceCreate);
			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}

		public DocumentTextObjectClientBean getDocumentTextObject() {
			return dto;
		}

	}



}
