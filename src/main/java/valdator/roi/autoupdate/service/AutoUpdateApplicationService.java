/*
 * Runs module update classes and startup XML imports once the server is up, then runs the
 * configured post-start tasks. start builds deployPath from the server home property and the
 * deploy directory. It then schedules InitializeTask, which polls every second until the
 * server-started property is true, cancels the timer and calls runService. runService loads and
 * sorts the update descriptors and logs in as the system user with this service as its auth
 * interface. It then applies matching updates in two passes and imports the parseXMLs folder, both
 * inside one transaction, and finally runs the post-start tasks.
 */
package valdator.roi.autoupdate.service;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.autoupdate.common.UpdateBean;
import valdator.autoupdate.common.UpdateComparator;
import valdator.autoupdate.common.UpdateXmlTools;
import valdator.commons.utils.TempFile;
import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.poststart.PostStartInterface;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AutoUpdateApplicationService implements AutoUpdateApplicationServiceMBean,
		ClassBasedAuthInterface, CryptKeyAuthInterface, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the system property that holds the server home path, not the path itself; start
	 * reads it, so it must be set before start is called.
	 */
	private transient String serverHomeEnv = null;
	/**
	 * Appended to the server home or class path folder with no separator in between, so it should
	 * begin with one; for example home /opt/srv and /deploy give /opt/srv/deploy.
	 */
	private transient String deployDirectory = null;
	/**
	 * Computed by start and used as the root of every update, parseXMLs and modules path in
	 * runService.
	 */
	private transient String deployPath = null;
	/**
	 * Replaced by loadUpdateConfiguration, and again by the deferred list after each pass; being
	 * transient, it is null after deserialization, while both flags come back false.
	 */
	private transient Vector updateBeans = new Vector();
	private transient Timer timer = null;
	/**
	 * Reported through isClassBasedAuthActive and isPrivilegedForCrypting; runService sets both
	 * true before connecting and clears them in its outer finally.
	 */
	private transient boolean classBasedAuthActive = false;
	private transient boolean privilegedForCrypting = false;

	/**
	 * Only computes the paths and starts a daemon timer that first fires after one second and then
	 * every second, so the updates run later on the timer thread; a failure here is printed and no
	 * timer is scheduled.
	 */
	public void start()
	{
		System.err.println("---------- Starting Auto-Update Application Service -------------");
		try
		{
			String serverHome = System.getProperty(serverHomeEnv);
			if (serverHome == null || serverHome.length() == 0)
			{
				// No deploy folder set: the class path folder holding roi.ear; temp files stay
				// in java.io.tmpdir.
				deployPath = new StringBuffer().append(getClassPathDeployFolder()).append(deployDirectory).toString();
			} else
			{
				deployPath = new StringBuffer().append(serverHome).append(deployDirectory).toString();
				// Temporary files go to ngfstmp under the server home, e.g. /opt/srv/ngfstmp where
				// the separator is a slash.
				TempFile.setTempFolder(new StringBuffer().append(serverHome).append(File.separator).append("ngfstmp").toString());
			}
			System.err.println(new StringBuffer().append("DeployPath: ").append(deployPath).toString());
			InitializeTask initTask = new InitializeTask(this);
			timer = new Timer(true);
			timer.schedule(initTask, 1000, 1000);
		} catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}

	}

	/**
	 * Steps run in a fixed order: configuration and login under the shared lock, then updates and
	 * XML imports in one transaction, then post-start tasks once that transaction has ended or
	 * been aborted. A failed update step does not stop the post-start tasks, and the finished
	 * property is set even when everything failed.
	 */
	private void runService()
	{
		try
		{
			SessionController sessionController = null;
			// Descriptor loading, login and key-pair creation hold ServiceUtils.synchronizer; the
			// update work afterwards runs outside the lock.
			synchronized (ServiceUtils.synchronizer)
			{
				loadUpdateConfiguration();
				// Both flags must be true before connect, because this service is the credential's
				// auth interface and reports them through its getters.
				classBasedAuthActive = true;
				privilegedForCrypting = true;
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setPassWord(rp.getRoiSystemPassword());
				credential.setModulInfo("AutoUpdateApplicationService");
				credential.setAuthInterface(this);
				sessionController = SessionController.connect(credential, false);
				try
				{
					CryptKeyController cryptKeyController = new CryptKeyController();
					// A failed key-pair creation is only printed; the updates still run with the
					// session.
					cryptKeyController.createCryptKeyPair("metadb", this, sessionController);
				} catch (Exception e)
				{
					e.printStackTrace(System.err);
				}
			}
			RoiTransactionHandler rth = new RoiTransactionHandler();
			try
			{

				// The end call below is reached only if every update and import succeeded;
				// otherwise rth is still non-null and the finally block aborts it.
				rth.begin();
				// Beans whose module has no version object in pass 0 are collected here and
				// retried in pass 1. Example: A matches the installed version and runs at once,
				// while B's module is unknown and waits. In pass 1, B matches a version object
				// that now exists, or runs as a new install if its version is NewVersion.
				Vector phase2 = new Vector();
				int size = updateBeans.size();
				if (size != 0)
				{
					for (int phase = 0; phase < 2; phase++)
					{
						for (int i = 0; i < size; i++)
						{
							UpdateBean updateBean = (UpdateBean) updateBeans.elementAt(i);
							VersionObjectClientBean version = null;
							try
							{
								// Only the first version object whose MODUL attribute equals the
								// bean's module is used; any exception from the lookup leaves
								// version null, so the bean counts as not installed.
								SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, "MODUL", updateBean.getModule(), false,
										sessionController.getClassObject(VersionObjectClientBean.CLASS_NAME));
								if (soArr != null)
								{
									version = (VersionObjectClientBean) soArr[0];
								}

							} catch (Exception ex)
							{
							}
							System.err.println("-----------------------------------------------");
							if (phase == 0 && version == null)
							{
								phase2.add(updateBean);

							} else if (version == null && (version != null || !updateBean.getVersion().equalsIgnoreCase("NewVersion")))
							{
								System.err.println(new StringBuffer().append("Module: ").append(updateBean.getModule()).append(" is not installed").toString());
							} else if ((version == null && updateBean.getVersion().equalsIgnoreCase("NewVersion"))
									|| version.getApplicationVersion().equals(updateBean.getVersion()))
							{

								System.err.println("Perform Update");

								System.err.println(new StringBuffer().append("Module: ").append(updateBean.getModule()).toString());
								System.err.println(new StringBuffer().append("Version: ").append(updateBean.getVersion()).toString());
								System.err.println(new StringBuffer().append("Description: ").append(updateBean.getDescription()).toString());
								System.err.println("");
								System.err.println(new StringBuffer().append("Update to Version: ").append(updateBean.getUpdateToVersion()).toString());
								System.err.println(new StringBuffer().append("UpdateClass: ").append(updateBean.getUpdateClass()).toString());
								System.err.println("");

								// The class is loaded by name and built with its no-argument
								// constructor; a missing class or one not implementing the
								// interface throws, which, like any runUpdate failure, ends the
								// loop and aborts the transaction.
								UpdateApplicationModuleInterface updateModule = (UpdateApplicationModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();

								if (updateModule instanceof UpdateApplicationModuleBase)
								{
									((UpdateApplicationModuleBase) updateModule).setCaller(this);
								}

								updateModule.runUpdate(sessionController, deployPath);
								if (version != null)
								{
									// The stored version advances to the bean's target version
									// only for an existing module; after a NewVersion install
									// nothing is changed here.
									version.setApplicationVersion(updateBean.getUpdateToVersion());
								}
							} else
							{
								System.err.println(new StringBuffer().append("Module: ").append(updateBean.getModule()).toString());
								System.err.println(new StringBuffer().append("Versions do not match: ").append(version.getApplicationVersion()).append(" <> ")
										.append(updateBean.getVersion()).toString());
							}

							System.err.println("");
						}
						// After pass 0 the loop continues over the deferred beans only; after pass
						// 1 this assigns the same list again.
						updateBeans = phase2;
						size = updateBeans.size();
					}
				} else
				{
					System.err.println("No Updates present");
				}

				System.err.println("-----------------------------------------------");
				System.err.println("Parse XMLs at startup:");
				UpdateXmlTools xmlTools = new UpdateXmlTools();
				// Every XML is parsed and turned into objects first, and files are deleted only in
				// the second loop, so a failure in any parse leaves all of them in place.
				ArrayList xmlFiles = xmlTools.getAllXMLs(new StringBuffer().append(deployPath).append("/roi.ear/autoupdate/parseXMLs/").toString());
				if (xmlFiles != null)
				{
					int len = xmlFiles.size();
					for (int i = 0; i < len; i++)
					{
						File file = (File) xmlFiles.get(i);
						System.err.println(new StringBuffer().append("Parse file: ").append(file.getName()).toString());
						RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
						roiXMLParser.setDocument(file);
						ParserObject po = roiXMLParser.parse();
						CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);
						createRoiObjectsFromParseObject.create(po);
					}
					for (int i = 0; i < len; i++)
					{
						File file = (File) xmlFiles.get(i);
						System.err.println(new StringBuffer().append("Delete file: ").append(file.getName()).toString());
						file.delete();
					}
				}

				System.err.println("-----------------------------------------------");

				rth.end();
				// Clearing rth marks success, so the finally block does not abort the completed
				// transaction.
				rth = null;
			} catch (Throwable t)
			{
				t.printStackTrace(System.err);
			} finally
			{
				if (rth != null)
				{
					try
					{
						rth.abort();
					} catch (Exception ex)
					{
					}
					rth = null;
				}
			}
			System.err.println("Autoupdate Service Finished...");

			try
			{
				MetaDb mdb = sessionController.getMetaDbInstance();
				// Entries under this key run in lexicographic order of their names, e.g. 10 before
				// 2; the first value of each names a class implementing PostStartInterface.
				String metaDbKey = "MAIN_MODULE_MANAGEMENT/roi/control/poststart";
				String[] postStartTasks = mdb.listSimplePropertyEntry(metaDbKey);

				if (postStartTasks != null)
				{
					Arrays.sort(postStartTasks);
					int len = postStartTasks.length;
					for (int i = 0; i < len; i++)
					{
						String postStartTask = postStartTasks[i];
						String className = null;
						try
						{
							className = mdb.getSimplePropertyValue(new StringBuffer().append(metaDbKey).append("/").append(postStartTask).toString())[0];
						}
						catch (Throwable cnfe)
						{
						}

						// A missing value leaves className null, so forName throws and the task is
						// skipped; each failure is swallowed, and the finished line below is
						// printed for every entry anyway.
						try
						{
							PostStartInterface psInterface = (PostStartInterface) Class.forName(className).newInstance();
							psInterface.runPostStart(sessionController);
						}
						catch (Throwable t)
						{
						}
						System.out.println(new StringBuffer().append("PostTask '").append(postStartTask).append("' finished").toString());
					}
				}

			} catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
		finally
		{
			classBasedAuthActive = false;
			privilegedForCrypting = false;
			// Set in every case, including a failed connect or failed updates, so it marks that
			// the run ended, not that it succeeded.
			System.setProperty("valdator.roi.autoupdate.Finished", "true");
		}

	}

	/**
	 * Collects each AutoUpdateApplication.xml under the modules folder below deployPath, parses
	 * them into update beans and sorts them with UpdateComparator, which fixes the order in which
	 * runService applies them.
	 */
	private void loadUpdateConfiguration() throws Exception
	{
		UpdateXmlTools xmlTools = new UpdateXmlTools();
		ArrayList updateFiles = xmlTools.getUpdateXMLs(new StringBuffer().append(deployPath).append("/roi.ear/autoupdate/modules/").toString(),
				"AutoUpdateApplication.xml");
		updateBeans = xmlTools.parseUpdates(updateFiles);
		Collections.sort(updateBeans, new UpdateComparator());

	}

	/**
	 * Returns the parent folder of the roi.ear resource seen by this class loader, or an empty
	 * string if it is absent, in which case deployPath is just the deploy directory.
	 */
	private String getClassPathDeployFolder() throws Exception
	{
		java.net.URL url = AutoUpdateApplicationService.class.getClassLoader().getResource("roi.ear");
		return url == null ? "" : new File(url.toURI()).getParent();
	}

	/**
	 * Only logs; the daemon timer is not cancelled here.
	 */
	public void stop()
	{
		System.err.println("---------- Stopping Auto-Update Application Service -------------");
	}

	public void setServerHomeEnv(String a_serverHomeEnv)
	{
		this.serverHomeEnv = a_serverHomeEnv;
	}

	public void setDeployDirectory(String a_deployDirectory)
	{
		this.deployDirectory = a_deployDirectory;
	}

	public boolean isClassBasedAuthActive()
	{
		return classBasedAuthActive;
	}

	public boolean isPrivilegedForCrypting()
	{
		return privilegedForCrypting;
	}

	/**
	 * Polls the "valdator.roi.server.Started" property. Cancelling the timer before calling
	 * runService makes the service run only once, because the current run is allowed to finish.
	 */
	private static class InitializeTask extends TimerTask
	{
		/**
		 * Lets the task reach the service's timer and its private runService.
		 */
		private final AutoUpdateApplicationService service;

		private InitializeTask(AutoUpdateApplicationService service)
		{
			this.service = service;
		}

		public void run()
		{
			// Only the exact string true starts the run; any other value, or a missing property,
			// waits for the next tick.
			String started = System.getProperty("valdator.roi.server.Started");
			if (started != null && started.equals("true"))
			{
				System.err.println("AutoUpdateServiceApplication: Server is started");
				service.timer.cancel();
				service.runService();
			}
		}
	}

}
