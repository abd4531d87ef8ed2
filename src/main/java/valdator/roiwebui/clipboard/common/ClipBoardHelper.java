/*
 * Request-bound helper that writes to the session clipboards through ClipBoardContainer. Copy and
 * cut both record the source folder on the item and append it to the single PASTE_CLIPBOARD
 * container that the paste action reads; the item's action, not the method used, is what paste
 * later reads to tell copy from cut.
 */
package valdator.roiwebui.clipboard.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Fills the session clipboards for copy and cut. Both go to the clipboard that paste and attach
 * read; the item's action tells copy (0) from cut (1).
 */
public class ClipBoardHelper {

	public static final String PASTE_CLIPBOARD = "ClipBoard__HtmlListClipBoard_Paste";

	private HttpServletRequest request = null;

	public ClipBoardHelper(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Empties every clipboard of the session.
	 */
	public void deleteAllClipBoards() {
		Hashtable containers = ClipBoardContainer.getContainers(WebSessionHelper.getSession(request));
		// Locks the same table getInstance locks, so no clipboard is added while the others are
		// being emptied; each clear also resets that clipboard's read cursor.
		synchronized (containers) {
			Enumeration elements = containers.elements();
			while (elements.hasMoreElements()) {
				((ClipBoardContainer) elements.nextElement()).clear();
			}
		}
	}

	/**
	 * Adds a copied item taken from the given folder (may be null).
	 */
	public void addToCopyClipBoard(GlobalObjectClientBean folderObject, ClipBoardItemBean item) {
		// The folder becomes the move source at paste time; with a null folder a cut item is added
		// to the target without leaving its origin.
		item.setFolderObject(folderObject);
		ClipBoardContainer.getInstance(request, PASTE_CLIPBOARD).addClipBoardItem(item);
	}

	/**
	 * Adds a cut item taken from the given folder (may be null).
	 */
	public void addToCutClipBoard(GlobalObjectClientBean folderObject, ClipBoardItemBean item) {
		item.setFolderObject(folderObject);
		ClipBoardContainer.getInstance(request, PASTE_CLIPBOARD).addClipBoardItem(item);
	}

	/**
	 * Whether the login user may change the object (needed to cut it).
	 */
	public boolean checkObjectEditAccess(GlobalObjectClientBean globalObject) throws Exception {
		// Delegates to LockHelper; any exception it throws passes straight to the caller.
		return new valdator.roiwebui.locking.common.LockHelper().checkObjectEditAccess(globalObject);
	}

}
