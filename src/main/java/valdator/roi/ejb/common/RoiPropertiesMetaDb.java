/*
 * Reads single MetaDb settings through the session's MetaDb. getValue returns the first value of a
 * key, or null on any failure, and each getter adds its own parsing.
 */
package valdator.roi.ejb.common;

/**
 * Server settings kept in the MetaDb.
 */
public class RoiPropertiesMetaDb {

    private SessionController sessionController = null;

    public RoiPropertiesMetaDb(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Comma-separated names of the classes that are not text indexed, or null.
     */
    public String getClassnameNotToTextindex() {
        // Hands on the raw value without splitting it on commas.
        return getValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedClassNames");
    }

    /**
     * Milliseconds the document service adapter needs to reconnect (default 5000).
     */
    public long getAdapterReconnectTimeOut() {
        long timeOut = 5000;
        try {
            // A null from getValue makes trim throw, which the catch turns into the 5000 default,
            // as it does for a non-number.
            timeOut = Long.parseLong(getValue("MAIN_MODULE_MANAGEMENT/documentservice/control/AdapterReconnectTimeOut").trim());
        } catch (Exception ex) {
        }
        return timeOut;
    }

    /**
     * The first value of the key, or null if it is missing or cannot be read.
     */
    private String getValue(String key) {
        try {
            String[] values = sessionController.getMetaDbInstance().getSimplePropertyValue(key);
            // An empty answer gives null as well.
            if (values != null && values.length > 0) {
                return values[0];
            }
        } catch (Throwable t) {
        }
        return null;
    }
}
