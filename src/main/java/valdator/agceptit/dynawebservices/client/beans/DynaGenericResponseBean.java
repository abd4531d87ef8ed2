/*
 * Carries the error of a failed web-service call so that every response type can report one
 * alongside its own data.
 */
package valdator.agceptit.dynawebservices.client.beans;

import java.io.Serializable;

/**
 * Base of all web-service response beans; carries the error of a failed call.
 */
public class DynaGenericResponseBean implements Serializable {

    /**
     * Stays null until a failure is set; this bean does not tie it to errorCode or logError.
     */
    private String errorKey = null;
    /**
     * Defaults to 0 and is not kept in step with errorKey by anything here.
     */
    private int errorCode = 0;
    private String logError = null;

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLogError() {
        return logError;
    }

    public void setLogError(String logError) {
        this.logError = logError;
    }
}
