/*
 * Adapts a ResourceBundle to WikiPropertiesInterface. The bundle is located once, in the
 * constructor, using the JVM's default locale. Each lookup turns a missing key into an empty
 * string, so callers can join results without null checks.
 */
package valdator.wiki.parser.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wiki template or style texts from a resource bundle (e.g. "valdator.wiki.settings.DefaultStyle").
 */
public class WikiFileProperties implements WikiPropertiesInterface {

    private ResourceBundle bundle = null;

    /**
     * @throws MissingResourceException if the bundle does not exist
     */
    public WikiFileProperties(String bundleName) {
        this.bundle = ResourceBundle.getBundle(bundleName);
    }

    /**
     * The text of the key, or "" if the bundle does not have it.
     */
    public String getProperty(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // Example: getProperty("absent") returns "", the same as a key mapped to empty text.
            return "";
        }
    }
}
