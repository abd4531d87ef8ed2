/*
 * Creates history copies of global objects, rate-limited per session through a GenericCache keyed
 * by object id and by settings read under the METADBOFFSET MetaDb path. makeHistory first asks
 * checkNextHistory, which checks the cache, the object's system flags, the exclude, class and name
 * rules, and the object's age. Only if that check passes does makeHistory copy the object inside a
 * transaction, link the copy through a change-history relation, cache the event and trim older
 * copies. makeHistoryWithUpdate can also flag a locked original as being in history. Each
 * configuration getter falls back to a built-in default when the lookup fails or returns null.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

import java.util.Date;

public class ChangeHistoryUtils {

	private SessionController sessionController = null;
	private MetaDb metaDb = null;
	/**
	 * Prefix joined with each property name below to form the MetaDb key that is read.
	 */
	private static String METADBOFFSET = "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/";

	/**
	 * Reference instant for the age tests; checkNextHistory resets it so all tests in one check
	 * use the same time.
	 */
	private long actTime = System.currentTimeMillis();

	/**
	 * Any failure here is swallowed and leaves metaDb null; the getters then catch the resulting
	 * error and return their defaults.
	 */
	public ChangeHistoryUtils(SessionController sessionController) {
		this.sessionController = sessionController;
		try {
			this.metaDb = this.sessionController.getMetaDbInstance();
			actTime = System.currentTimeMillis();
		} catch (Throwable t) {
		}
	}

	/**
	 * Only after a copy was actually made, and unless forceMakeHistory is set, a locked original
	 * gets SYSTEMFLAG_INHISTORYOBJECT OR-ed into its flags. With a caller-supplied updateDef the
	 * flag is only written into it, and the caller applies it. With null, a fresh definition is
	 * built and applied at once, carrying the makeNoHistory option. While that flag is set,
	 * checkNextHistory refuses further copies.
	 */
	public void makeHistoryWithUpdate(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, GlobalObjectClientBeanDefinition updateDef) throws Exception {
		boolean historyMade = makeHistory(clientBean, clientBeanDef, updateDef);
		if (historyMade) {
			GlobalObjectClientBean globalBean = clientBean;
			boolean forceHistory = false;
			if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null) {
				forceHistory = true;
			}
			if (!forceHistory && globalBean.getLockState() != GlobalObjectClientBean.LOCKSTATE_NOLOCK) {
				boolean makeUpdate = false;
				if (updateDef == null) {
					updateDef = (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(clientBean.getSessionController());
					makeUpdate = true;
				}
				updateDef.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(globalBean.getSystemFlags() | GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT));
				if (makeUpdate) {
					updateDef.setSystemOption("makeNoHistory", "");
					clientBean.update(updateDef);
				}
			}
		}
	}

	public boolean makeHistory(GlobalObjectClientBean clientBean) throws Exception {
		return makeHistory(clientBean, null, null);
	}

	public boolean makeHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef) throws Exception {
		return makeHistory(clientBean, clientBeanDef, null);
	}

	/**
	 * On success the transaction is ended and the handler nulled so the finally block does
	 * nothing; any exception leaves it set, so it is aborted and the exception propagates, while
	 * errors from abort itself are dropped.
	 */
	public boolean makeHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef) throws Exception {
		boolean bRet = false;
		RoiTransactionHandler transactionHandler = null;
		try {
			if (checkNextHistory(clientBean, clientBeanDef, updateDef)) {
				transactionHandler = new RoiTransactionHandler();
				transactionHandler.begin();

				String contentsize = "";

				if (clientBean instanceof ContentInterface) {
					contentsize = "(ContentSize: " + ((ContentInterface) clientBean).getContentSize() + ")";
				}

				System.err.println("Create a history of: " + clientBean.getId() + " (Name: " + clientBean.getName() + "," + "id: " + clientBean.getId() + ") " + contentsize + ", sessionId :" + sessionController.getSessionId());

				SuperObjectClientBeanDefinition def = clientBean.getHistoryDefinition(sessionController);

				// mark the copy as a history copy
				def.setSystemOption("ChangeHistoryCopy", "");

				// Adds the history-object flag to the flags the copy will get;
				// checkObjectForHistory refuses to make history of any object carrying it.
				AttributeValue systemFlagAtt = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
				long systemFlags = systemFlagAtt.getLong();
				systemFlags += GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT;
				def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemFlags));
				// Read before copying and written onto the copy afterwards, so the copy keeps the
				// original's last modifier.
				DirectoryUserObjectClientBean lstModifier = clientBean.getLastModifier();
				GlobalObjectClientBean goHist = (GlobalObjectClientBean) clientBean.copy(def);
				AttributeValue attrLastModifier = AttributeValue.newAttributeValueObject(lstModifier);
				goHist.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, attrLastModifier);

				if (clientBean instanceof ContentInterface) {
					System.err.println("ContentSize of  History : " + ((ContentInterface) goHist).getContentSize());
				}

				System.err.println("ID of History : " + goHist.getId());

				// The copy hangs off the original as a rightward change-history relation;
				// getHistoryCount, getHistoryObjects and getLastHistoryObject all read these
				// relations.
				clientBean.addRelationship(goHist, new ChangeHistoryRelationObjectClientBeanDefinition(sessionController));
				bRet = true;

				// While this entry stays in the session cache, checkNextHistory returns false for
				// the object unless forceMakeHistory is set.
				GenericCache cache = getGenericCache(clientBean);
				ChangeHistoryBean historyBean = new ChangeHistoryBean();
				historyBean.setLastModifier(sessionController.getLoginUserId());
				historyBean.setLastModifyDate(goHist.getLastModifyDate());
				cache.put(clientBean.getId(), historyBean);

				// Trimming runs inside the same transaction, so a failed delete also rolls back
				// the new copy.
				deleteToMaxHistory(clientBean);
				transactionHandler.end();
				transactionHandler = null;
			}
		} finally {
			try {
				if (transactionHandler != null) {
					transactionHandler.abort();
					transactionHandler = null;
				}
			} catch (Exception e) {
			}
		}
		return bRet;
	}

	/**
	 * The name depends only on the session id, so every instance serving the same session shares
	 * the entries.
	 */
	private GenericCache getGenericCache(GlobalObjectClientBean clientBean) throws Exception {
		String cacheName = getChangeHistoryUtilsCacheName(clientBean);
		return GenericCache.getInstance(cacheName, Integer.MAX_VALUE, 10000, getNextHistoryTime(clientBean));
	}

	/**
	 * The stored last modifier is compared with the login user; a different user counts only if
	 * the object is also past the first-history delay.
	 */
	private boolean checkLastModifier(GlobalObjectClientBean clientBean) throws Exception {
		boolean lastModifierChanged = false;

		// pruefen, ob sich der modifier geaendert hat
		long creator = clientBean.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong();
		if (sessionController.getLoginUserId().longValue() != creator) {

			if (checkHistoryAfterCreateDate(clientBean)) {
				lastModifierChanged = true;
			}
		}
		return lastModifierChanged;
	}

	private boolean checkHistoryAfterCreateDate(GlobalObjectClientBean clientBean) throws Exception {
		boolean historyAfterCreateDate = false;
		// With the default of 60 s (60000 ms), an object created 30 s before actTime yields false
		// and one created two minutes before yields true.
		historyAfterCreateDate = (clientBean.getCreateDate().getTime() < (actTime - getFirstHistoryAfterCreate(clientBean)));
		return historyAfterCreateDate;
	}

	/**
	 * Requires a cache miss or forceMakeHistory, no in-history flag, and a pass from
	 * checkObjectForHistory. Forced calls succeed there; otherwise checkLastModifier also needs
	 * the age test, so the result rests on checkHistoryAfterCreateDate.
	 */
	private boolean checkNextHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef) throws Exception {

		actTime = System.currentTimeMillis();
		boolean makeHistory = false;
		boolean forceHistory = false;
		if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null) {
			forceHistory = true;
		}

		GenericCache cache = getGenericCache(clientBean);

		if ((!cache.contains(clientBean.getId()) || forceHistory) && ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) == 0)) {
			if (checkObjectForHistory(clientBean, clientBeanDef, cache)) {
				if (forceHistory) {
					makeHistory = true;
				} else {
					// pruefen, ob sich der modifier geaendert hat
					if (checkLastModifier(clientBean)) {
						makeHistory = true;
					} else {

						ChangeHistoryBean historyBean = null;
						boolean historyAfterCreateDate = checkHistoryAfterCreateDate(clientBean);
						// For a young object the newest copy is examined and cached if it falls
						// within NextHistoryTime of actTime.
						if (!historyAfterCreateDate) {
							GlobalObjectClientBean gocbLastHist = getLastHistoryObject(clientBean);
							if (gocbLastHist != null) {
								long lastUpdateHist = gocbLastHist.getLastModifyDate().getTime();
								if (lastUpdateHist >= (actTime - getNextHistoryTime(clientBean))) {
									// The last history is newer than NextHistoryTime, so its
									// modifier and date go into the cache. The cache.put below
									// overwrites the same key.
									historyBean = createChangeHistoryBean((gocbLastHist.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong()), gocbLastHist.getLastModifyDate());
									cache.put(clientBean.getId(), historyBean);
								}
							}

						}
						// direkte pruefung auf last keiner history mit zeitraum und
						// create date
						if (historyAfterCreateDate) {
							makeHistory = true;
						} else {
							// A young object gets an entry with the login user and the current
							// time, so repeated calls are skipped while it stays cached.
							cache.put(clientBean.getId(), createChangeHistoryBean(sessionController.getLoginUserId(), new Date()));
						}
					}
				}

			}
		}
		return makeHistory;
	}

	/**
	 * Wraps the primitive id in a Long, since setLastModifier is given a Long elsewhere in this
	 * file.
	 */
	private ChangeHistoryBean createChangeHistoryBean(long lastModifier, Date lastModifyDate) throws Exception {
		ChangeHistoryBean historyBean = new ChangeHistoryBean();
		historyBean.setLastModifier(new Long(lastModifier));
		historyBean.setLastModifyDate(lastModifyDate);

		return historyBean;
	}

	private String getChangeHistoryUtilsCacheName(GlobalObjectClientBean clientBean) throws Exception {
		return "ChangeHistoryUtilsCache_" + sessionController.getSessionId();
	}

	/**
	 * Configured in seconds and returned in milliseconds: the default 100 gives 100000. A null
	 * result keeps the default. Errors from a missing metaDb, an empty array or a non-numeric
	 * first value are caught, and the default is kept.
	 */
	private int getNextHistoryTime(GlobalObjectClientBean clientBean) throws Exception {
		int nextHistoryTime = 100;
		try {
			String[] values = metaDb.getSimplePropertyValue(METADBOFFSET + "NextHistoryTime");
			if (values != null) {
				nextHistoryTime = new Integer(values[0]).intValue();
			}
		} catch (Throwable t) {
		}
		return nextHistoryTime * 1000;
	}

	/**
	 * True means the name does not match the NotObjectNameForHistory patterns, so the object stays
	 * eligible.
	 */
	private boolean checkObjectNameForHistory(GlobalObjectClientBean clientBean) throws Exception {
		MetaDbNameMatcherUtils metaDbNameMatcherUtils = new MetaDbNameMatcherUtils(metaDb);
		return metaDbNameMatcherUtils.nameNotMatches(clientBean.getName(), METADBOFFSET + "NotObjectNameForHistory");
	}

	/**
	 * Any rejection, whatever its reason, caches an entry for the object, so it is not evaluated
	 * again while that entry lasts.
	 */
	private boolean checkObjectForHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, GenericCache cache) throws Exception {

		boolean makeHistory = false;
		if (clientBeanDef != null && clientBeanDef.getSystemOption("doNotCreateHistory") != null) {
			// keine history, da diese per systemOption ausgeschlossen ist
			System.err.println("KEINE History erstellen, da SystemOption \"doNotCreateHistory\" gesetzt");
		} else {

			if ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) <= 0) {

				String[] excludeIds = getHistoryExcludeIds();
				boolean doExclude = false;
				if (excludeIds != null) {
					int len = excludeIds.length;
					// Ids are compared as decimal strings against each configured value; a null
					// list excludes nothing.
					String id = "" + clientBean.getId();
					for (int i = 0; i < len; i++) {
						if (excludeIds[i].equals(id))
							doExclude = true;
					}
				}
				if (!doExclude) {
					String className = clientBean.getClassName();
					System.err.println("ChangeObjectClassName : " + className);

					String[] historyClassNames = getHistoryClassNames(clientBean);
					if (historyClassNames != null) {
						int len = historyClassNames.length;

						for (int i = 0; i < len; i++) {
							// Class names match case-insensitively; the first match ends the loop,
							// and only then is the name rule applied.
							if (className.equalsIgnoreCase(historyClassNames[i])) {
								if (checkObjectNameForHistory(clientBean))
									makeHistory = true;
								break;
							}

						}
					}
				} else {
					makeHistory = false;
				}
			} else {
				System.err.println("KEINE History erstellen, da es ein HistoryObject ist");
			}
		}
		// Done here so that each negative outcome of this method leaves an entry behind.
		if (!makeHistory) {
			cache.put(clientBean.getId(), createChangeHistoryBean(sessionController.getLoginUserId(), new Date()));
		}
		return makeHistory;
	}

	/**
	 * With 12 copies and a maximum of 10, deleteHistoryObjects is asked for 2; a zero or negative
	 * difference deletes nothing.
	 */
	public void deleteToMaxHistory(GlobalObjectClientBean clientBean) throws Exception {
		int maxHistoryCounter = getMaxHistoryCounter(clientBean);
		int count = getHistoryCount(clientBean);
		deleteHistoryObjects(clientBean, (count - maxHistoryCounter));
	}

	public int getMaxHistoryCounter(GlobalObjectClientBean clientBean) throws Exception {
		// Default when no value is configured or the lookup fails.
		int maxHistoryCounter = 10;
		try {
			String[] values = metaDb.getSimplePropertyValue(METADBOFFSET + "MaxHistoryCounter");
			if (values != null) {
				maxHistoryCounter = new Integer(values[0]).intValue();
			}
		} catch (Throwable t) {
		}
		return maxHistoryCounter;
	}

	public String[] getHistoryClassNames(GlobalObjectClientBean clientBean) throws Exception {
		// Without a configured list, only the FileObjectClientBean class is eligible.
		String[] historyClassNames = { FileObjectClientBean.CLASS_NAME };
		try {
			String[] values = metaDb.getSimplePropertyValue(METADBOFFSET + "HistoryClassNames");
			if (values != null) {
				historyClassNames = values;
			}
		} catch (Throwable t) {
		}
		return historyClassNames;
	}

	public String[] getHistoryExcludeIds() throws Exception {
		String[] historyExcludeIds = null;
		try {
			// Stays null when the property is absent or the lookup throws, which
			// checkObjectForHistory treats as no exclusions.
			historyExcludeIds = metaDb.getSimplePropertyValue(METADBOFFSET + "ExcludeIdList");
		} catch (Throwable t) {
		}
		return historyExcludeIds;
	}

	public long getFirstHistoryAfterCreate(GlobalObjectClientBean clientBean) throws Exception {
		long firstHistoryAfterCreate = 60;
		try {
			String[] values = metaDb.getSimplePropertyValue(METADBOFFSET + "FirstHistoryAfterCreate");
			if (values != null) {
				firstHistoryAfterCreate = new Integer(values[0]).intValue();
			}
		} catch (Throwable t) {
		}
		return firstHistoryAfterCreate * 1000;
	}

	public int getHistoryCount(GlobalObjectClientBean clientBean) throws Exception {
		// Counts relations of the change-history class, not the objects they point to.
		RelationObjectClientBean[] allHist = clientBean.getRightwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
		return (allHist == null ? 0 : allHist.length);
	}

	public GlobalObjectClientBean[] getHistoryObjects(GlobalObjectClientBean clientBean) throws Exception {
		GlobalObjectClientBean[] allHist = clientBean.getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
		return allHist;
	}

	public GlobalObjectClientBean getLastHistoryObject(GlobalObjectClientBean clientBean) throws Exception {
		GlobalObjectClientBean lastHist = null;
		GlobalObjectClientBean[] allHist = clientBean.getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
		if (allHist != null && allHist.length > 0) {
			// Takes the final element, the opposite end of the array from the one
			// deleteHistoryObjects removes first.
			lastHist = allHist[(allHist.length - 1)];
		}
		return lastHist;
	}

	/**
	 * Walks the first count copies, capped at the array length. Copies carrying
	 * SYSTEMFLAG_HISTORYOBJECTRESTORE are kept but still counted: with count 2 and the first copy
	 * flagged, only one is deleted. No transaction is opened when nothing is to be done.
	 */
	public void deleteHistoryObjects(GlobalObjectClientBean clientBean, int count) throws Exception {
		RoiTransactionHandler transactionHandler = null;
		try {
			if (count > 0) {
				GlobalObjectClientBean[] allHist = getHistoryObjects(clientBean);
				if (allHist != null && allHist.length > 0) {
					transactionHandler = new RoiTransactionHandler();
					transactionHandler.begin();
					int myCount = count;
					if (myCount > allHist.length)
						myCount = allHist.length;

					for (int i = 0; i < myCount; i++) {
						long systemFlags = allHist[i].getSystemFlags();
						if ((systemFlags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE) <= 0) {
							allHist[i].delete();
						}
					}
					transactionHandler.end();
					transactionHandler = null;
				}
			}
		} finally {
			try {
				if (transactionHandler != null) {
					transactionHandler.abort();
					transactionHandler = null;
				}
			} catch (Exception e) {
			}
		}
	}

}
