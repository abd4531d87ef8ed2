/*
 * Looks up texts in one resource bundle through a lazily created, synchronized singleton. Every
 * call goes through ResourceBundle.getBundle, which caches loaded bundles.
 */
package valdator.webcomponents.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the WebResources bundle. The locale variant is the mandator, so
 * Locale("de", "", "M") reads WebResources_de__M, then WebResources_de.
 */
public class WebResourcesHelper {

    public static final String BUNDLE_NAME = "valdator.roiwebui.properties.WebResources";

    private static WebResourcesHelper instance = null;

    public static synchronized WebResourcesHelper getInstance() {
        if (instance == null) {
            instance = new WebResourcesHelper();
        }
        return instance;
    }

    /**
     * Returns the text of the key, or the key itself when the bundle or the key is missing.
     */
    public String getText(Locale locale, String key) {
        if (key == null) {
            return null;
        }
        try {
            // ResourceBundle.getBundle rejects a null locale, so the JVM default is used instead.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale != null ? locale : Locale.getDefault());
            // Both a missing bundle and a missing key throw MissingResourceException, so both end
            // in the catch.
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Full names of system users and groups may be text keys; those are translated, all other
     * names are returned unchanged.
     */
    public String getFullName(Locale locale, String fullName) {
        // Because getText returns an unknown key unchanged, any name that is no bundle key comes
        // back as given, and null stays null.
        return getText(locale, fullName);
    }
}
