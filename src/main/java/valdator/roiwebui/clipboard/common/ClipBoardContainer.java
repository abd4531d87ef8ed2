/*
 * Per-session store of named clipboards: a Hashtable kept as a session attribute maps each name to
 * a container with an item list and a read cursor. getInstance creates missing containers under
 * the table's lock, and every item method is synchronized on the container, so concurrent requests
 * of one session see a consistent list and cursor.
 */
package valdator.roiwebui.clipboard.common;

import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A named clipboard of the HTTP session holding ClipBoardItemBeans in the order they were added.
 */
public class ClipBoardContainer implements Serializable {

	private static final String SESSION_KEY = "ClipBoardContainers";

	private Vector items = new Vector();
	/**
	 * Index of the next item nextClipBoardItemWithoutRemove returns; reset to 0 when the end is
	 * reached or on clear.
	 */
	private int readPosition = 0;

	/**
	 * Returns the session's clipboard of that name, creating an empty one on first use.
	 */
	public static ClipBoardContainer getInstance(HttpServletRequest request, String name) {
		Hashtable containers = getContainers(WebSessionHelper.getSession(request));
		synchronized (containers) {
			ClipBoardContainer container = (ClipBoardContainer) containers.get(name);
			if (container == null) {
				container = new ClipBoardContainer();
				containers.put(name, container);
			}
			return container;
		}
	}

	/**
	 * The session's clipboards by name.
	 */
	static synchronized Hashtable getContainers(HttpSession session) {
		// Static synchronized locks the class, so two concurrent first calls for one session store
		// only one table.
		Hashtable containers = (Hashtable) session.getAttribute(SESSION_KEY);
		if (containers == null) {
			containers = new Hashtable();
			session.setAttribute(SESSION_KEY, containers);
		}
		return containers;
	}

	public synchronized int getClipBoardSize() {
		return items.size();
	}

	public synchronized void addClipBoardItem(ClipBoardItemBean item) {
		items.add(item);
	}

	/**
	 * Returns the items one after the other without removing them. After the last item null is
	 * returned once and the next call starts again with the first item.
	 */
	public synchronized ClipBoardItemBean nextClipBoardItemWithoutRemove() {
		// Example: with two items the calls return item 0, item 1, null, then item 0 again; a
		// reader that stops early leaves the cursor mid-list for the next reader.
		if (readPosition < items.size()) {
			return (ClipBoardItemBean) items.get(readPosition++);
		}
		readPosition = 0;
		return null;
	}

	public synchronized void clear() {
		items.clear();
		readPosition = 0;
	}

}
