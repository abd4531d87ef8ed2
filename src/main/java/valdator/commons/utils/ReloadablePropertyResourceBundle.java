/*
 * Loads a properties file from the class path into a ResourceBundle on each getResourceBundle
 * call, bypassing URL connection caching. Lookups go through handleGetObject, where a System
 * property of the same key wins, while getKeys lists only the file's keys. No parent bundle is
 * set, so a key found in neither place makes getString throw MissingResourceException.
 */
package valdator.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A properties resource bundle that is read anew from the class path on every getResourceBundle
 * call (no caching), so edits to the file take effect without a restart.
 */
public class ReloadablePropertyResourceBundle extends ResourceBundle {

    private Properties properties = null;

    private ReloadablePropertyResourceBundle(Properties properties) {
        this.properties = properties;
    }

    /**
     * Reads baseName (dotted, e.g. "valdator.roi.properties.Roi") as
     * valdator/roi/properties/Roi.properties from the class path.
     *
     * @throws MissingResourceException if the file is missing or unreadable
     */
    public static ResourceBundle getResourceBundle(String baseName) {
        String resource = baseName.replace('.', '/') + ".properties";
        // The context class loader is tried first; the class's own loader is the fallback when the
        // thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ReloadablePropertyResourceBundle.class.getClassLoader();
        }
        URL url = loader.getResource(resource);
        if (url == null) {
            throw new MissingResourceException("Can't find bundle " + baseName, baseName, "");
        }
        Properties properties = new Properties();
        try {
            URLConnection connection = url.openConnection();
            // Without this, a jar URL connection can reuse a cached, already opened archive and
            // return the old content.
            connection.setUseCaches(false);
            InputStream is = connection.getInputStream();
            try {
                properties.load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            throw new MissingResourceException("Can't read bundle " + baseName + ": " + e.getMessage(), baseName, "");
        }
        return new ReloadablePropertyResourceBundle(properties);
    }

    /** A System property of the same key (set from the settings file) overrides the bundle. */
    protected Object handleGetObject(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }

    public Enumeration getKeys() {
        return properties.propertyNames();
    }
}
