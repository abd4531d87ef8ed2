/*
 * Reads server settings from one bundle shared by all instances. Each constructor call runs init,
 * which reloads the bundle only once the time in lastLoadTime has passed, so edits show within
 * about timerOffset milliseconds. The number getters and the XML header fall back to their
 * defaults on a missing or bad key. The user and password getters pass any lookup failure on to
 * the caller.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * Server settings from the Roi bundle (valdator.roi.properties.Roi): system user, session unlock
 * port, event assistance lifetime, XML header.
 */
public class RoiProperties {

    private static ReloadablePropertyResourceBundle property = null;

    private static long lastLoadTime = 0;
    private static long timerOffset = 20000;

    public RoiProperties() {
        init();
    }

    // reloads the property bundle at most once per timerOffset milliseconds
    private static synchronized void init() {
        long currentTime = System.currentTimeMillis();
        if (lastLoadTime < currentTime) {
            // lastLoadTime holds the earliest time of the next reload, not the time of the last
            // one.
            lastLoadTime = currentTime + timerOffset;
            // The bundle is swapped under the class lock, but the getters read the field without
            // that lock.
            property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi");
        }
    }

    public String getRoiSystemUser() {
        return property.getString("valdator.roi.system.User");
    }

    public String getRoiSystemPassword() {
        return property.getString("valdator.roi.system.Password");
    }

    /**
     * Local TCP port of SessionUnLockService (default 4446).
     */
    public int getSessionUnlockPort() {
        return getInt("valdator.roi.sessionunlock.Port", 4446);
    }

    /**
     * Days an event assistance entry is kept (default 30).
     */
    public int getEventAssistanceLifeTime() {
        return getInt("valdator.roi.eventassistance.LifeTime", 30);
    }

    public String getXMLHeaderForParsedXML() {
        String header = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
        try {
            header = property.getString("valdator.roi.xml.HeaderForParsedXML");
        } catch (Exception ex) {
        }
        return header;
    }

    private int getInt(String key, int defaultValue) {
        int value = defaultValue;
        try {
            // A missing key and a non-number such as "abc" both give the default; blanks around
            // the number are trimmed.
            value = Integer.parseInt(property.getString(key).trim());
        } catch (Exception ex) {
        }
        return value;
    }
}
