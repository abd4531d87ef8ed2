package valdator.roi.common.utils;

import valdator.roi.ejb.common.SessionController;

/**
 * Helpers about the logged-in user.
 */
public class CommonUtils {

    /** The ident of the mandator (tenant) of the logged-in user, or null. */
    public String getMandator(SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
