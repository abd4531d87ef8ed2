/*
 * Checked exception carrying a message, a resource key and a numeric code, all fixed at
 * construction.
 */
package valdator.roi.exception;

/**
 * Error of the repository: a message, a resource key naming the error and a numeric code.
 */
public class RoiException extends Exception {

    private String errorKey = null;
    private String errorMessage = null;
    private int errorCode = 0;

    public RoiException(String errorMessage, String errorKey, int errorCode) {
        // Passing the message up makes getMessage return the same text as getErrorMessage.
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.errorKey = errorKey;
        this.errorCode = errorCode;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
