package valdator.roiwebui.locking.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Access checks of the lock actions.
 */
public class LockHelper {

	/**
	 * Whether the login user may change (and so lock) the object.
	 */
	public boolean checkObjectEditAccess(GlobalObjectClientBean globalObject) throws Exception {
		throw new UnsupportedOperationException("not yet implemented");
	}

}
