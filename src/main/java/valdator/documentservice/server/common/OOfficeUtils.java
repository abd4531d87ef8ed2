/*
 * Runs an external office process through a UNO socket connection to convert, fill in and print
 * documents, and runs conversion jobs one at a time. Callers get the shared instance from
 * getOOfficeUtilsInstance, which loads OOfficeConfig and starts a QueueThread. startConversion
 * wraps a converter in a ConversionThread, queues it and blocks until that thread reports it has
 * finished. Each ConversionThread brings the office up with startUpOfficeServer and runs the
 * converter on a ConverterControlThread against the shared objectInitial connection. It kills the
 * office when the converter overruns the configured timeout or a crash reporter is found. The
 * public conversion and print methods recover from failures through retry(), which restarts the
 * office and hands back the fresh objectInitial; objectInitial, officeProcessThread and retries
 * are instance state shared by all of these threads.
 */
package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.file.FileUtil;
import valdator.commons.file.WildcardFilter;
import valdator.commons.string.StringUtils;
import valdator.commons.system.SystemTools;
import valdator.commons.utils.OsTool;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import com.sun.star.awt.XPrinterServer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XPrintable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OOfficeUtils {
	/**
	 * Shared instance, created on the first getOOfficeUtilsInstance call and returned by every
	 * later call.
	 */
	public static OOfficeUtils oofficeUtils = null;

	/**
	 * Holds serverHome + relativeTextIndexPath, and is substituted for ${base_path_textindex} by
	 * replace.
	 */
	private String textIndexBasePath = null;

	private String serverHome = null;

	private String relativeTextIndexPath = null;

	/**
	 * Time in ms of the last killCrashRep run that actually executed its command; static, so every
	 * instance shares it.
	 */
	private static long lastCrashRepTime = 0;

	/**
	 * Growth limit for killCrashRepTimeOffset: the offset grows only while it is at most this
	 * value, so it tops out at 10010 ms.
	 */
	private static final long MAX_CRASHREP_OFFSET = 10 * 1000;

	/**
	 * Current minimum gap in ms between two killCrashRep runs; it drops to 10 when a crash
	 * reporter is found and then grows again in 10 ms steps.
	 */
	private static long killCrashRepTimeOffset = 10 * 1000;

	/**
	 * Drains the stderr of the office process this instance launched; startUpOfficeServer treats a
	 * non-null value as proof that this instance owns the running office.
	 */
	private ProcessThread officeProcessThread = null;

	/**
	 * Remote service manager resolved by connectToOffice; it is passed to converters, and each
	 * operation switches to it after a successful retry.
	 */
	private Object objectInitial = null;

	private XComponentContext remoteContext = null;

	private long nameCounter = 0;

	private boolean initialized = false;

	private QueueThread queueThread = null;

	private OOfficeConfig config = null;

	/**
	 * Attempt counter for the current operation; each public operation resets it to 0 and retry()
	 * compares it against 3.
	 */
	private int retries = 0;

	/**
	 * True only while the warm-up conversion runs, so retry() refuses at once and a failing
	 * warm-up cannot trigger a nested restart.
	 */
	private boolean warmingUp = false;

	/**
	 * Synchronized so that concurrent first calls create only one instance; metaDb is used only by
	 * the call that creates it.
	 */
	public static synchronized OOfficeUtils getOOfficeUtilsInstance(
			MetaDb metaDb) {
		if (oofficeUtils == null) {
			oofficeUtils = new OOfficeUtils();
			oofficeUtils.init(metaDb);
		}
		return oofficeUtils;
	}

	/**
	 * Blocks the caller by polling isFinished every 100 ms. ConversionThread sets that flag at the
	 * end of run, whether or not the office could be started.
	 */
	public void startConversion(OOfficeConverterInterface convInt) {
		System.err.println("StartConversion....");
		ConversionThread conversionThread = new ConversionThread(this, convInt);
		queueThread.queueIt(conversionThread);
		try {
			while (!conversionThread.isFinished) {
				Thread.currentThread().sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * serverHome is set before the relative path, so setRelativeTextIndexPath can build
	 * textIndexBasePath. Exceptions are swallowed, and initialized becomes true even when a step
	 * threw.
	 */
	private void init(MetaDb metaDb) {
		if (!initialized) {
			// serverhome automatisch setzen
			setServerHomeEnv("jboss.server.home.dir");
			setRelativeTextIndexPath("/deploy/roi.ear/documentservice");
			config = new OOfficeConfig(metaDb);
			try {
				if (config.getIsUnix()) {
					// On Unix, each configured chmod entry has its placeholders replaced and is
					// made world-writable through /bin/sh -c.
					for (int i = 0, len = config.getChmod().length; i < len; i++) {
						exec(
								new String[] { "/bin/sh",
										"-c",
										"chmod 777 "
												+ replace(config.getChmod()[i]) },
								null, null);
					}
				}
				queueThread = new QueueThread(this);
				queueThread.start();
			} catch (Exception e) {
			}
			initialized = true;
		}
	}

	/**
	 * Decides whether the office must be (re)started. A listening port with no officeProcessThread
	 * counts as not running. A process thread with no listening port also counts as not running.
	 * When both are present, one remote call must succeed. Returns true once the office is usable,
	 * or false after the fourth failed attempt (retr 1..3 loop again, retr 4 gives up).
	 */
	private boolean startUpOfficeServer() {
		boolean officeIsStarted = false;
		long startTime = System.currentTimeMillis();
		int retr = 0;
		while (true) {
			try {
				boolean officeRuns = isOfficeRunning();
				// An office that this instance did not launch is restarted, so officeProcessThread
				// always refers to the process in use.
				if (officeRuns && officeProcessThread == null) {
					officeRuns = false;
				} else if (!officeRuns && officeProcessThread != null) {
					System.err
							.println("Office is running, but not listening, kill it");
					officeRuns = false;
				}

				if (officeRuns) {
					officeRuns = testOfficeConnection();
					if (!officeRuns) {
						System.err
								.println("Office is running, but we couldn't connect, kill it");
					}
				}
				if (!officeRuns) {
					System.err.println("Startup Office...");
					// Kills any old process and clears its temp files before launching, so a stale
					// instance does not hold the configured port.
					killOfficeProcess();
					cleanUpOfficeFiles();
					String[] execOfficePath = replace(config.getOfficeProcess());
					printArray(execOfficePath);
					Process pr = exec(execOfficePath, null, null);
					officeProcessThread = new ProcessThread(this, pr);
					officeProcessThread.start();
					// Starting the SleepThread and joining it with the same timeout makes a 60 s
					// pause, giving the office time to open its socket before connectToOffice.
					SleepThread st = new SleepThread(this, 60000);
					st.start();
					st.join(60000);
					System.err.println("Office started");
					officeIsStarted = connectToOffice();
					System.err.println("Connect to Office: " + officeIsStarted);

					// Warm-up: converts a bundled warmup.doc to PDF, so the first real job does
					// not pay the office's start-up cost. The output name is prefixed with the
					// current millis and the file is written to the working directory.
					String serverHome = System.getProperty("jboss.server.home.dir");
					File inFile = new File(serverHome+"/deploy/roi.ear/documentservice/warmup.doc");
					File outFile = new File(new Date().getTime()+"_warmup.doc.pdf");
					// convertOOfficeToXXX resets retries to 0. Saving and restoring the value
					// keeps the count of a caller that reached this method through retry().
					int savedRetries = retries;
					warmingUp = true;
					try {
						convertOOfficeToXXX(inFile, outFile, "writer_pdf_Export", objectInitial, null, null);
					} finally {
						warmingUp = false;
						retries = savedRetries;
						if(outFile.exists()) {
							outFile.delete();
						}
					}
				} else {
					officeIsStarted = true;
				}

				if (officeIsStarted) {
					return officeIsStarted;
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			// Reached when the warm-up threw after the connection succeeded: the loop runs again
			// without using up an attempt, and the next pass usually finds the office running and
			// returns true.
			if (officeIsStarted) {
				continue;
			}
			// Counts failed attempts only; the fourth failure ends the loop with false.
			if (++retr > 3) {
				return officeIsStarted;
			}
			System.err.println("Retrying the connect....");
		}
	}

	/**
	 * Removes sv*.tmp files from /tmp, or from the TEMP directory on Windows; errors are only
	 * logged.
	 */
	private void cleanUpOfficeFiles() {
		try {
			SystemTools st = new SystemTools();
			String tmpDirS = "/tmp";
			if (OsTool.getOs().equals("WINDOWS")) {
				tmpDirS = st.getEnv("TEMP");
			}

			File tmpDir = new File(tmpDirS);
			delSub(tmpDir, "sv*.tmp");

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * listFiles returns null when the directory is missing or unreadable, and the null check turns
	 * that case into a no-op.
	 */
	private void delSub(File tmpDir, String wildcard) throws Exception {
		WildcardFilter filter = new WildcardFilter(wildcard, '*');
		File[] files = tmpDir.listFiles(filter);
		FileUtil fu = new FileUtil();
		if (files != null) {
			for (int i = 0, len = files.length; i < len; i++) {
				fu.delete(files[i]);
			}
		}
	}

	/**
	 * Starts the command with the given environment and working directory, and returns the Process
	 * without waiting for it.
	 */
	private Process exec(String[] cmd, String[] env, File path) throws Exception {
		String[] cmdArr = new String[2 + cmd.length];
		cmdArr[0] = config.getShellCommand();
		cmdArr[1] = config.getShellParameter();
		for (int i = 2, len = cmd.length; i < len + 2; i++) {
			cmdArr[i] = cmd[i - 2];
		}

		return Runtime.getRuntime().exec(cmd, env, path);
	}

	/**
	 * Shutdown order: rate-limited crash-reporter kill, 5 s pause, drop the UNO reference, destroy
	 * the launched process, then run the configured kill script and wait 10 s for it. Failures of
	 * the kill script are ignored.
	 */
	private void killOfficeProcess() {
		try {
			killCrashRep();
			SleepThread st = new SleepThread(this, 5000);
			st.start();
			st.join(5000);
			if (objectInitial != null) {
				closeOfficeConnection();
			}
			if (officeProcessThread != null) {
				officeProcessThread.kill();
				officeProcessThread = null;
			}
			try {
				// The scripts path, with placeholders replaced, becomes the working directory of
				// the kill command.
				File execFile = new File(replace(config.getScriptsPath()));
				String[] killCommand = replace(config.getKillOfficeProcess());
				printArray(killCommand);
				Process prKill = exec(killCommand, null, execFile);
				ProcessThread pt = new ProcessThread(this, prKill);
				pt.start();
				st = new SleepThread(this, 10000);
				st.start();
				st.join(10000);
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private String getFullPath(String path) {
		return serverHome + path;
	}

	private String getFullPathFromTextIndexDir(String path) {
		return textIndexBasePath + path;
	}

	private void printArray(String[] s) {
		if (s != null) {
			for (int i = 0, len = s.length; i < len; i++) {
				System.err.println(s[i]);
			}
		}
	}

	/**
	 * Replaces the four placeholders in one string. For example, with host localhost and port
	 * 8100, "${OfficeHost}:${OfficePort}" becomes "localhost:8100".
	 */
	private String replace(String command) {
		StringUtils stringUtils = new StringUtils();
		command = stringUtils.strReplace(command, "${base_path_server}",
				serverHome);
		command = stringUtils.strReplace(command, "${base_path_textindex}",
				textIndexBasePath);
		command = stringUtils.strReplace(command, "${OfficePort}", ""
				+ config.getOfficePort());
		command = stringUtils.strReplace(command, "${OfficeHost}", config
				.getOfficeHost());
		return command;
	}

	/**
	 * Rewrites the elements of the given array in place and returns that same array.
	 */
	private String[] replace(String[] command) {
		for (int i = 0, len = command.length; i < len; i++) {
			command[i] = replace(command[i]);
		}

		return command;
	}

	/**
	 * Only tests that a TCP connection to the configured host and port succeeds. Any exception,
	 * such as a refused connection, yields false. It does not check that UNO answers.
	 */
	public boolean isOfficeRunning() {
		boolean sOfficeRuns = false;

		long t1 = System.currentTimeMillis();
		Socket officeSocket = null;
		try {
			officeSocket = new Socket(config.getOfficeHost(), config
					.getOfficePort());
			if (officeSocket.isBound()) {
				sOfficeRuns = true;
				officeSocket.close();
			}
		} catch (Exception e) {

		}
		return sOfficeRuns;
	}

	/**
	 * Bootstraps a local UNO context and resolves the remote service manager, e.g.
	 * "uno:socket,host=localhost,port=8100;urp;StarOffice.ServiceManager". It stores the result in
	 * objectInitial, then confirms it with a real call.
	 */
	private boolean connectToOffice() {
		boolean connectSuccessful = false;
		try {
			// create a local component context
			XComponentContext context = Bootstrap
					.createInitialComponentContext(null);

			// get the local service manager
			XMultiComponentFactory multiFactory = context.getServiceManager();
			// grab the UnoUrlResolver for easy connect procedure
			Object urlResolverObject = multiFactory.createInstanceWithContext(
					"com.sun.star.bridge.UnoUrlResolver", context);
			// create the concrete UrlResolver
			XUnoUrlResolver urlResolver = (XUnoUrlResolver) UnoRuntime
					.queryInterface(
							XUnoUrlResolver.class,
							urlResolverObject);
			// get the initial object
			objectInitial = urlResolver
					.resolve("uno:socket,host=" + config.getOfficeHost()
							+ ",port=" + config.getOfficePort()
							+ ";urp;StarOffice.ServiceManager");

			connectSuccessful = testOfficeConnection();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return connectSuccessful;
	}

	/**
	 * getAvailableServiceNames serves as a cheap round trip. Any exception, including one caused
	 * by a null objectInitial, yields false.
	 */
	private boolean testOfficeConnection() {
		boolean connectSuccessful = false;
		try {
			XMultiComponentFactory multiFactory = (XMultiComponentFactory) UnoRuntime
					.queryInterface(
							XMultiComponentFactory.class,
							objectInitial);
			multiFactory.getAvailableServiceNames();
			connectSuccessful = true;
		} catch (Exception e) {
		}
		return connectSuccessful;
	}

	/**
	 * Only clears the reference; the next connectToOffice resolves a new one.
	 */
	private void closeOfficeConnection() {
		objectInitial = null;
	}

	/**
	 * Deletes entries whose names start with ngfsindexfilterservice_ and that were last modified
	 * more than 600000 ms (10 min) ago; directories are removed recursively. All errors are
	 * swallowed.
	 */
	private void cleanUpFiles() {
		try {
			File f = new File("dummy_ngfsindexfilter");
			File fParent = new File(f.getParent());

			if (fParent.exists()) {
				File[] subFiles = fParent.listFiles();
				if (subFiles != null) {
					for (int i = 0, len = subFiles.length; i < len; i++) {
						if (subFiles[i].getName().startsWith(
								"ngfsindexfilterservice_")
								&& (System.currentTimeMillis() - subFiles[i]
										.lastModified()) > 600000) {
							// 10 min
							if (subFiles[i].isDirectory()) {
								System.err.println("Deleting: "
										+ subFiles[i].getName());
								deleteDirRec(subFiles[i]);
							} else {
								try {
									System.err.println("Deleting: "
											+ subFiles[i].getName());
									subFiles[i].delete();
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first, so each directory is already empty when f.delete runs on it.
	 */
	private void deleteDirRec(File f) throws Exception {
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0, len = files.length; i < len; i++) {
				if (files[i].isDirectory()) {
					deleteDirRec(files[i]);
				} else {
					System.err.println("  Deleting: " + files[i].getName());
					files[i].delete();
				}
			}
		}
		f.delete();
	}

	/**
	 * Runs the configured kill-crash-reporter script and reads its stdout. Output without the
	 * configured crashRepMsg means a crash reporter was found and killed. The offset then drops to
	 * 10 ms so the next check can run almost at once. Otherwise the offset grows by 10 ms per run:
	 * starting at 10000 it goes to 10010 and stays there.
	 */
	private boolean killCrashRep() {

		boolean killed = false;
		long t1 = System.currentTimeMillis();
		// Runs at most once per killCrashRepTimeOffset ms; the timestamp and offset are static, so
		// all instances share this limit.
		if (lastCrashRepTime < t1 - killCrashRepTimeOffset) {
			lastCrashRepTime = t1;
			try {
				File execFile = new File(replace(config.getScriptsPath()));
				System.err.println(execFile.getAbsolutePath());
				String[] killCommand = replace(config.getKillCrashRepProcess());
				printArray(killCommand);
				Process prKill = exec(killCommand, null, execFile);
				ProcessOutputThread pt = new ProcessOutputThread(this, prKill);
				pt.start();
				// Polls in 50 ms steps until the output thread has read the whole stream, so
				// getOutput sees the complete output.
				while (pt.isRunning()) {
					pt.join(50);
				}

				String output = pt.getOutput();
				String expectedMsg = config.getCrashRepMsg();
				if (output.indexOf(expectedMsg) == -1) {
					System.err.println("Found a CrashRep");
					killed = true;
					killCrashRepTimeOffset = 10;
				} else {
					if (killCrashRepTimeOffset <= MAX_CRASHREP_OFFSET) {
						killCrashRepTimeOffset += 10;
					}
				}

			} catch (Exception e) {
			}
			System.err.println("killCrashRep : Time = "
					+ (System.currentTimeMillis() - t1));
		}
		return killed;
	}

	/**
	 * Gets the DefaultContext property from the remote factory and creates a Desktop in it to act
	 * as the document loader. It is called on every attempt, so a connection swapped in after a
	 * retry is used.
	 */
	private XComponentLoader initUnoApi(Object sOfficeConnect) throws Exception {
		// get the remote office service manager
		XMultiComponentFactory multiFactory = (XMultiComponentFactory) UnoRuntime
				.queryInterface(XMultiComponentFactory.class,
						sOfficeConnect);

		// create a service instance with context using XMultiComponentFactory

		XPropertySet factoryProperties = (XPropertySet) UnoRuntime
				.queryInterface(XPropertySet.class, multiFactory);
		Object defaultContext = factoryProperties
				.getPropertyValue("DefaultContext");
		XComponentContext context = (XComponentContext) UnoRuntime
				.queryInterface(XComponentContext.class,
						defaultContext);
		XComponentLoader loader = (XComponentLoader) UnoRuntime
				.queryInterface(
						XComponentLoader.class,
						multiFactory.createInstanceWithContext(
								"com.sun.star.frame.Desktop", context));
		return loader;
	}

	/**
	 * Loads inputFile hidden and saves it with storeAsURL using outputFilterName, overwriting any
	 * existing file. On failure retry() restarts the office and the loop tries again with the new
	 * objectInitial. The fourth failure rethrows the exception.
	 */
	public void convertFiles(File inputFile, File outputFile,
			Object sOfficeConnect, String outputFilterName, boolean showWindow)
			throws Exception {
		retries = 0;
		while (true) {
			try {
				XComponentLoader loader = initUnoApi(sOfficeConnect);

				String inputFileName = inputFile.getAbsolutePath();
				String outputFileName = outputFile.getAbsolutePath();
				StringUtils stringUtils = new StringUtils();
				inputFileName = stringUtils.strReplace(inputFileName, "\\", "/");
				outputFileName = stringUtils
						.strReplace(outputFileName, "\\", "/");
				String inputUrl = "file:///" + inputFileName;
				String outputUrl = "file:///" + outputFileName;
				PropertyValue propertyValue[] = new PropertyValue[1];
				propertyValue[0] = new PropertyValue();

				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = new Boolean(true);
				// "_blank" opens the document in a new frame, and Hidden keeps that frame
				// invisible.
				Object document = loader.loadComponentFromURL(inputUrl, "_blank", 0, propertyValue);
				XStorable storable = (XStorable) UnoRuntime.queryInterface(
						XStorable.class, document);
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = new Boolean(true);
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = outputFilterName;
				storable.storeAsURL(outputUrl, propertyValue);
				XComponent component = (XComponent) UnoRuntime.queryInterface(
						XComponent.class, storable);
				// Disposing closes the loaded document in the office after saving.
				component.dispose();
				break;
			} catch (Exception e) {
				if (!retry()) {
					throw e;
				} else {
					sOfficeConnect = objectInitial;
				}
			}
		}
	}

	/**
	 * Same retry loop as convertFiles. The input FilterName and FilterOptions are passed only when
	 * inputFilterName is non-null; otherwise the office detects the format. storeToURL writes an
	 * exported copy.
	 */
	public void convertOOfficeToXXX(File inputFile, File outputFile,
			String outputFilterName, Object sOfficeConnect,
			String inputFilterName, String inputFilterOptions) throws Exception {
		System.err.println("convertOOfficeToXXX: " + inputFile.getName()
				+ " to " + outputFile.getName() + ", " + outputFilterName
				+ " (" + inputFilterOptions + ")");
		retries = 0;
		while (true) {
			try {
				XComponentLoader loader = initUnoApi(sOfficeConnect);
				String inputFileName = inputFile.getAbsolutePath();
				StringUtils stringUtils = new StringUtils();
				String outputFileName = outputFile.getAbsolutePath();
				inputFileName = stringUtils.strReplace(inputFileName, "\\", "/");
				outputFileName = stringUtils
						.strReplace(outputFileName, "\\", "/");
				String inputUrl = "file:///" + inputFileName;
				String outputUrl = "file:///" + outputFileName;
				PropertyValue propertyValue[] = null;
				if (inputFilterName != null) {
					propertyValue = new PropertyValue[3];
					propertyValue[0] = new PropertyValue();
					propertyValue[0].Name = "Hidden";
					propertyValue[0].Value = new Boolean(true);
					propertyValue[1] = new PropertyValue();
					propertyValue[1].Name = "FilterName";
					propertyValue[1].Value = inputFilterName;
					propertyValue[2] = new PropertyValue();
					propertyValue[2].Name = "FilterOptions";
					propertyValue[2].Value = inputFilterOptions;
				} else {
					propertyValue = new PropertyValue[1];
					propertyValue[0] = new PropertyValue();

					propertyValue[0].Name = "Hidden";
					propertyValue[0].Value = new Boolean(true);
				}
				Object document = loader.loadComponentFromURL(inputUrl,
						"_blank", 0, propertyValue);
				XStorable storable = (XStorable) UnoRuntime.queryInterface(
						XStorable.class, document);
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = new Boolean(true);
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = outputFilterName;
				storable.storeToURL(outputUrl, propertyValue);
				XComponent component = (XComponent) UnoRuntime.queryInterface(
						XComponent.class, storable);
				component.dispose();
				break;
			} catch (Exception e) {
				// The stack trace is logged on every failure, including those that are then
				// retried.
				e.printStackTrace(System.err);
				if (!retry()) {
					throw e;
				} else {
					sOfficeConnect = objectInitial;
				}
			}
		}
		System.err.println("Finished: convertOOfficeToXXX");

	}

	/**
	 * Treats the input as a zip package and writes the text of content.xml, meta.xml and
	 * styles.xml, in archive order, into a single output file. On failure the finally block closes
	 * the streams before the continue takes effect. The whole file is then read again, up to three
	 * retries.
	 */
	public void convertOOfficeToText(File inputFile, File outputFile)
			throws Exception {
		retries = 0;
		while (true) {
			FileInputStream fis = null;
			ZipInputStream zis = null;
			InputStreamReader isr = null;
			FileOutputStream fos = null;
			
			try {
				fis = new FileInputStream(inputFile);
				zis = new ZipInputStream(new BufferedInputStream(fis));
				fos = new FileOutputStream(outputFile);
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					if (entry.getName().equals("content.xml")
							|| entry.getName().equals("meta.xml")
							|| entry.getName().equals("styles.xml")) {
						// The reader reads straight from zis, so it stops at the end of the
						// current entry and the loop then moves on to the next entry.
						isr = new InputStreamReader(zis, "UTF-8");
						removeXmlTags(isr, fos);
					}
				}

			} catch (Exception e) {
				if (!retry()) {
					throw e;
				}
				continue;
			} finally {
				// Any stream may still be null if opening failed; the resulting exception is
				// swallowed along with close errors.
				try {
					fis.close();
				} catch (Exception e) {
				}
				try {
					zis.close();
				} catch (Exception e) {
				}
				try {
					isr.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	/**
	 * Keeps text between a '>' and the next '<' and writes a newline for every '>'. For example
	 * "<p>Hi</p>" produces "\nHi\n". The write flag carries over between 1024-char reads, so a tag
	 * split across two reads is still skipped.
	 */
	private void removeXmlTags(InputStreamReader isr, FileOutputStream fos)
			throws Exception {
		int read;
		char[] buffer = new char[1024];
		boolean write = false;
		while ((read = isr.read(buffer)) > 0) {
			StringBuffer writeBuffer = new StringBuffer();
			boolean haveContent = false;
			for (int i = 0; i < read; i++) {
				if (buffer[i] == '<') {
					write = false;
				} else if (buffer[i] == '>') {
					write = true;
					writeBuffer.append("\n");
				} else if (write) {
					writeBuffer.append(buffer[i]);
					haveContent = true;
				}
			}

			// A chunk that holds only markup writes nothing, so its newlines are dropped too.
			// getBytes uses the platform default charset.
			if (haveContent) {
				fos.write(writeBuffer.toString().getBytes());
			}
		}
	}

	/**
	 * Loads the template hidden and sets the Content of each text field master whose name is a key
	 * in parameters. Names absent from the map keep their value. It then saves a copy with
	 * filterName. Retries work as in convertFiles.
	 */
	public void generateFormDocument(File inputFile, File outputFile,
			Hashtable parameters, String filterName, Object sOfficeConnect,
			String inputFilterName) throws Exception {
		retries = 0;
		while (true) {
			try {

				XComponentLoader loader = initUnoApi(sOfficeConnect);

				String inputFileName = inputFile.getAbsolutePath();
				String outputFileName = outputFile.getAbsolutePath();
				StringUtils stringUtils = new StringUtils();
				inputFileName = stringUtils.strReplace(inputFileName, "\\", "/");
				outputFileName = stringUtils
						.strReplace(outputFileName, "\\", "/");
				String inputUrl = "file:///" + inputFileName;
				String outputUrl = "file:///" + outputFileName;
				PropertyValue propertyValue[] = null;
				propertyValue = new PropertyValue[1];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = new Boolean(true);
				XComponent document = loader.loadComponentFromURL(inputUrl,
						"_blank", 0, propertyValue);
				XTextFieldsSupplier fieldsSupplier = (XTextFieldsSupplier) UnoRuntime
						.queryInterface(XTextFieldsSupplier.class,
								document);
				XNameAccess fieldMasters = fieldsSupplier.getTextFieldMasters();
				String[] elements = fieldMasters.getElementNames();
				// getElementNames returns an array, and the loop skips only the case where it is
				// null.
				if (elements != null) {
					for (int i = 0, len = elements.length; i < len; i++) {
						if (parameters.containsKey(elements[i])) {
							Object fieldMaster = fieldMasters
									.getByName(elements[i]);
							XPropertySet fieldProperties = (XPropertySet) UnoRuntime
									.queryInterface(XPropertySet.class,
											fieldMaster);
							fieldProperties.setPropertyValue("Content",
									parameters.get(elements[i]));
						}
					}
				}
				XStorable storable = (XStorable) UnoRuntime.queryInterface(
						XStorable.class, document);
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = new Boolean(true);

				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = filterName;
				storable.storeToURL(outputUrl, propertyValue);
				XComponent component = (XComponent) UnoRuntime.queryInterface(
						XComponent.class, storable);
				component.dispose();
				break;
			} catch (Exception e) {
				if (!retry()) {
					throw e;
				} else {
					sOfficeConnect = objectInitial;
				}
			}
		}
	}

	/**
	 * Loads the file hidden with the given import filter, selects the printer by name, and prints
	 * every page ("1-") as one collated copy. Retries work as in convertFiles.
	 */
	public void printDocument(File inputFile, String printerName,
			Object sOfficeConnect, String inputFilterName) throws Exception {
		retries = 0;
		while (true) {
			try {
				XComponentLoader loader = initUnoApi(sOfficeConnect);

				String inputFileName = inputFile.getAbsolutePath();
				StringUtils stringUtils = new StringUtils();
				inputFileName = stringUtils.strReplace(inputFileName, "\\", "/");
				String inputUrl = "file:///" + inputFileName;
				PropertyValue propertyValue[] = null;

				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = new Boolean(true);
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = inputFilterName;
				XComponent document = loader.loadComponentFromURL(inputUrl,
						"_blank", 0, propertyValue);
				XPrintable printable = (XPrintable) UnoRuntime.queryInterface(
						XPrintable.class, document);
				PropertyValue printerDesc[] = new PropertyValue[1];
				printerDesc[0] = new PropertyValue();
				printerDesc[0].Name = "Name";
				printerDesc[0].Value = printerName;

				PropertyValue printOpts[] = new PropertyValue[4];
				printOpts[0] = new PropertyValue();
				printOpts[0].Name = "Pages";
				printOpts[0].Value = "1-";
				printOpts[1] = new PropertyValue();
				printOpts[1].Name = "CopyCount";
				printOpts[1].Value = new Integer(1);
				printOpts[2] = new PropertyValue();
				printOpts[2].Name = "Collate";
				printOpts[2].Value = new Boolean(true);
				// print() returns once the job is done, so the document can be disposed.
				printOpts[3] = new PropertyValue();
				printOpts[3].Name = "Wait";
				printOpts[3].Value = new Boolean(true);
				printable.setPrinter(printerDesc);
				printable.print(printOpts);
				document.dispose();

				break;
			} catch (Exception e) {
				if (!retry()) {
					throw e;
				} else {
					sOfficeConnect = objectInitial;
				}
			}
		}
	}

	/**
	 * Creates a PrinterServer in the remote default context, resolved the same way as initUnoApi,
	 * and returns the printer names it reports. Retries work as in convertFiles.
	 */
	public String[] getAllPrinters(Object sOfficeConnect) throws Exception {
		retries = 0;
		while (true) {
			try {

				XMultiComponentFactory multiFactory = (XMultiComponentFactory) UnoRuntime
						.queryInterface(XMultiComponentFactory.class,
								sOfficeConnect);

				// create a service instance with context using
				// XMultiComponentFactory

				XPropertySet factoryProperties = (XPropertySet) UnoRuntime
						.queryInterface(XPropertySet.class, multiFactory);
				Object defaultContext = factoryProperties
						.getPropertyValue("DefaultContext");
				XComponentContext context = (XComponentContext) UnoRuntime
						.queryInterface(XComponentContext.class,
								defaultContext);

				XPrinterServer printerServer = (XPrinterServer) UnoRuntime
						.queryInterface(
								XPrinterServer.class,
								multiFactory.createInstanceWithContext(
										"com.sun.star.awt.PrinterServer",
										context));

				return printerServer.getPrinterNames();
			} catch (Exception e) {
				if (!retry()) {
					throw e;
				} else {
					sOfficeConnect = objectInitial;
				}
			}
		}
	}

	/**
	 * Within one operation, the first three calls kill and restart the office and return true, and
	 * the fourth returns false so the caller rethrows. During warm-up it returns false without
	 * restarting.
	 */
	private boolean retry() throws Exception {
		if (warmingUp) {
			return false;
		}
		retries++;
		if (retries <= 3) {
			System.err.println("DocumentService Retry: " + retries + "/3");
			killOfficeProcess();
			startUpOfficeServer();
			return true;
		}
		System.err.println("DocumentService Retry: No Chance, giving up...");
		return false;
	}

	public static void main(String[] args) {
	}

	/**
	 * Falls back to a fixed Windows path when the property is missing. textIndexBasePath is
	 * recomputed only if the relative path is already known, so either setter order ends with the
	 * same value.
	 */
	public void setServerHomeEnv(String propertyName) {
		serverHome = System.getProperty(propertyName);
		if (serverHome == null) {
			serverHome = "c:\\roi\\jboss\\server\\default";
		}
		if (relativeTextIndexPath != null) {
			textIndexBasePath = serverHome + relativeTextIndexPath;
		}
	}

	public void setRelativeTextIndexPath(String relativePath) {
		relativeTextIndexPath = relativePath;
		if (serverHome != null)
			textIndexBasePath = serverHome + relativeTextIndexPath;
	}

	/**
	 * One per startConversion call; QueueThread starts it. It owns the office lifecycle for that
	 * job and signals completion through isFinished.
	 */
	private static class ConversionThread extends Thread {
		public boolean isFinished = false;

		private OOfficeConverterInterface converterInterface = null;
		final private OOfficeUtils owner;

		private ConversionThread(OOfficeUtils owner, OOfficeConverterInterface convInt) {
			this.owner = owner;
			isFinished = false;
			converterInterface = null;
			isFinished = false;
			converterInterface = convInt;

		}

		public void run() {
			boolean officeIsStarted = owner.startUpOfficeServer();
			owner.cleanUpFiles();
			if (officeIsStarted) {
				ConverterControlThread cct = new ConverterControlThread(owner,
						converterInterface);
				cct.start();
				// each step waits up to 5 seconds
				long convTo = owner.config.getConverterTimeout() / 5;
				boolean killed = false;
				while (cct.isRunning() && convTo > 0) {
					// Each round first checks for a crash reporter; killCrashRep is rate-limited,
					// so most rounds only wait.
					killed = owner.killCrashRep();
					if (killed) {
						System.err
								.println("KILLED A CRASHREP PROCESS..... !!!");
						break;
					} else {
						System.err.println("Timeout: " + convTo + "...");
						convTo--;
						try {
							// 50 joins of 100 ms give the 5 s wait of a round, and the loop leaves
							// early once the converter has finished.
							for (int h = 0; h < 50; h++) {
								cct.join(100);
								if (!cct.isRunning()) {
									break;
								}
							}
						} catch (Exception e) {

						}
					}
				}
				// A converter that overran, or a crash reporter that was killed, means the office
				// state cannot be relied on. The office is therefore killed first, and then the
				// control thread is stopped.
				if (cct.isRunning() || killed) {
					owner.killOfficeProcess();
					cct.stop();
				}
				cct = null;

			} else {
				System.err.println("Attention: Office could not be started");
			}
			isFinished = true;
		}
	}

	/**
	 * Single worker that starts queued ConversionThreads one after another. After a job its sleep
	 * drops to 0; each empty poll then adds 5 ms, until 500 ms after 100 empty polls.
	 */
	private static class QueueThread extends Thread {
		private Vector queue = null;

		private boolean running = true;

		private static final long MAX_RUNTIME_WAITTIME = 500;

		private long runtimeWaitTimet = MAX_RUNTIME_WAITTIME;

		final private OOfficeUtils owner;

		private QueueThread(OOfficeUtils owner) {
			this.owner = owner;
			queue = new Vector();
			running = true;
			runtimeWaitTimet = MAX_RUNTIME_WAITTIME;
		}

		/**
		 * Locks queue, the same lock run uses when it takes the head, so adding and removing never
		 * interleave.
		 */
		public synchronized void queueIt(ConversionThread convThread) {
			synchronized (queue) {
				queue.add(convThread);
			}
		}

		/**
		 * The loop exits after its current iteration.
		 */
		public void stopIt() {
			running = false;
		}

		public void run() {
			while (running) {
				try {
					ConversionThread convThread = null;
					synchronized (queue) {
						if (queue.size() > 0) {
							convThread = (ConversionThread) queue.elementAt(0);
							queue.removeElementAt(0);
							runtimeWaitTimet = 0;
						} else {
							if (runtimeWaitTimet < MAX_RUNTIME_WAITTIME) {
								runtimeWaitTimet += 5;
							}
						}
					}
					if (convThread != null) {
						try {
							convThread.start();
							// upper bound in case the conversion hangs
							convThread.join((owner.config.getConverterTimeout() + 50) * 1000);
						} catch (Exception e) {
						}
					}
					if (runtimeWaitTimet > 0) {
						sleep(runtimeWaitTimet);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs the caller's converter against owner.objectInitial. isRunning starts true in the
	 * constructor, so a check right after start() cannot see false before run begins.
	 */
	public static class ConverterControlThread extends Thread {
		private boolean isRunning;

		OOfficeConverterInterface converter = null;
		final private OOfficeUtils owner;

		public ConverterControlThread(OOfficeUtils owner, OOfficeConverterInterface converter) {
			this.owner = owner;
			isRunning = true;
			this.converter = null;
			this.converter = converter;
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void run() {
			try {
				isRunning = true;
				converter.runConversion(owner.objectInitial);
				System.err.println("Conversion finished!!!");
				isRunning = false;
			} catch (Exception e) {
				e.printStackTrace(System.err);
				converter = null;
				isRunning = false;
			} catch (ThreadDeath td) {
				converter = null;
				isRunning = false;
				throw td;
			}
		}
	}

	/**
	 * Collects a process's stdout, one line at a time followed by "\n", and clears isRunning at
	 * end of stream. killCrashRep reads getOutput only after that.
	 */
	public static class ProcessOutputThread extends Thread {
		private Process process;
		private boolean isRunning;
		private String outPut = "";

		final private OOfficeUtils owner;

		public ProcessOutputThread(OOfficeUtils owner, Process pr) {
			this.owner = owner;
			process = null;
			isRunning = false;
			outPut = "";
			process = pr;
			isRunning = true;
		}

		public void kill() {
			process.destroy();
		}

		public boolean isRunning() {
			return isRunning;
		}

		public String getOutput() {
			return outPut;
		}

		public void run() {
			try {
				isRunning = true;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line = null;
				while ((line = br.readLine()) != null) {
					outPut += line + "\n";
				}
				isRunning = false;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Forwards a process's stderr to System.err with a prefix. Draining the stream keeps the child
	 * from blocking on a full pipe.
	 */
	public static class ProcessThread extends Thread {
		private Process process;
		private boolean isRunning;

		final private OOfficeUtils owner;
		public ProcessThread(OOfficeUtils owner, Process pr) {
			this.owner = owner;
			process = null;
			isRunning = false;
			process = pr;
			isRunning = true;
		}

		public void kill() {
			process.destroy();
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void run() {
			try {
				isRunning = true;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				String line = null;
				while ((line = br.readLine()) != null) {
					System.err.println("TextIndexFilterProcess: " + line);
				}
				isRunning = false;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sleeps for the given ms. Callers start it and join it with the same timeout as a plain
	 * pause.
	 */
	public static class SleepThread extends Thread {
		private long time = 0;
		final private OOfficeUtils owner;
		public SleepThread(OOfficeUtils owner, long time) {
			this.owner = owner;
			this.time = 0;
			this.time = time;
		}

		public void run() {
			try {
				sleep(time);
			} catch (Exception e) {
			}
		}
	}
}
