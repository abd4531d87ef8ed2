/*
 * Decides edit access for locking by asking the object for its effective access with the
 * WRITE_ACCESS constant; the object, not this class, evaluates the check.
 */
package valdator.roiwebui.locking.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Access checks of the lock actions.
 */
public class LockHelper {

	/** The right to change an object (as the masks check it). */
	public static final long WRITE_ACCESS = 2L;

	/**
	 * Whether the login user may change (and so lock) the object.
	 */
	public boolean checkObjectEditAccess(GlobalObjectClientBean globalObject) throws Exception {
		return globalObject.checkEffectiveAccess(WRITE_ACCESS);
	}

}
