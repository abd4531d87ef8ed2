/*
 * Reports a meta database failure as a message plus a resource key and a numeric code, both fixed
 * when the exception is constructed.
 */
package valdator.agceptit.metadb.client.common;

/**
 * Error of the meta database: a message, a resource key naming the error and a numeric code.
 */
public class MetaDbException extends Exception {

    private String errorKey = null;
    /**
     * Stays 0 unless the constructor is given another value; there are no setters.
     */
    private int errorCode = 0;

    public MetaDbException(String message, String errorKey, int errorCode) {
        super(message);
        this.errorKey = errorKey;
        this.errorCode = errorCode;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
