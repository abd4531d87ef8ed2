/*
 * When the timer expires a cached SessionContext, the callback unlocks the wiki file object stored
 * in it under "wikiFile", in a transaction of its own. removeWikiFile goes the other way: it drops
 * that attribute from every session context holding a file with the given id, so the timer
 * callback finds nothing there to unlock.
 */
package valdator.desk4web.wiki.editmasks.d4wwikifile.cache;

import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.SessionContext;
import valdator.roiwebui.editmasks.cache.GenericSessionContextRemoveCallBack;
import valdator.roiwebui.editmasks.common.GenericEditMaskUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Callback für den SessionContext-Cache: wird ein SessionContext durch den Timer
 * aus dem Cache entfernt, wird die darin gespeicherte Wiki-Datei entsperrt.
 * 
 */
public class WikiLockCacheRemoveCallBack implements GenericSessionContextRemoveCallBack, Serializable {

	/**
	 * Only timer removal unlocks. Size-driven or other removals keep the lock, and key and
	 * removedBySize are never read. The result is true on every path, even when unlocking fails.
	 */
	public boolean removeCallback(Object key, Object object, boolean removedByTimer, boolean removedBySize) throws Exception {

		if (removedByTimer && object instanceof SessionContext) {
			SessionContext sessionContext = (SessionContext) object;
			Object obj = sessionContext.getAttribute("wikiFile");
			if (obj != null) {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
				RoiTransactionHandler txh = new RoiTransactionHandler();
				try {
					txh.begin();
					globalObject.unlock();
					txh.end();
					// Nulling txh after a successful end keeps the finally block from aborting a
					// finished transaction. After an exception txh is still set, so abort is tried
					// and its own errors are ignored.
					txh = null;
				} catch (Exception e) {} finally {
					try {
						if (txh != null) {
							txh.abort();
						}
					} catch (Exception e2) {}
				}
			}
		}

		return true;
	}

	/**
	 * Calls are serialized on the class lock. A null list does nothing, and every matching context
	 * loses the attribute, not just the first one.
	 */
	public synchronized static void removeWikiFile(SessionController sessionController, long wikiFileId) throws Exception {
		GenericEditMaskUtils genericEditMaskUtils = new GenericEditMaskUtils();
		ArrayList list = genericEditMaskUtils.getAllSessionContext(sessionController);

		if (list != null) {
			int listCount = list.size();
			for (int i = 0; i < listCount; i++) {
				AccessOrderHashEntry accessOrderHashEntry = (AccessOrderHashEntry) list.get(i);
				Object storedObject = accessOrderHashEntry.getStoredObject();
				if (storedObject instanceof SessionContext) {
					SessionContext sessionContext = (SessionContext) storedObject;
					Object obj = sessionContext.getAttribute("wikiFile");
					if (obj != null) {
						GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;
						if (globalObject.getId().longValue() == wikiFileId) {
							sessionContext.removeAttribute("wikiFile");
						}
					}
				}
			}
		}
	}
}
