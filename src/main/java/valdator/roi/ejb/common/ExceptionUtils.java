/*
 * Lets callers rethrow a caught Throwable without wrapping checked exceptions, or raise a
 * RoiException from a message, a resource key and an error code.
 */
package valdator.roi.ejb.common;

import valdator.roi.exception.RoiException;

/**
 * Passes errors on to the caller: rethrows caught exceptions and raises RoiException with a
 * resource key (valdator.roi.remote.exception.*) and an error code.
 */
public class ExceptionUtils {

    /**
     * Rethrows the exception (or error); any other Throwable is wrapped in an Exception.
     */
    public static void handleException(Throwable t) throws Exception {
        if (t instanceof Exception) {
            throw (Exception) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        // Only a Throwable that is neither an Exception nor an Error gets here; it becomes the
        // cause of a new Exception.
        throw new Exception(t);
    }

    public static void handleException(String message, String errorKey) throws Exception {
        // The two-argument form always uses error code 0.
        handleException(message, errorKey, 0);
    }

    public static void handleException(String message, String errorKey, int errorCode) throws Exception {
        throw new RoiException(message, errorKey, errorCode);
    }
}
