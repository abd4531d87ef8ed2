/*
 * Lazily created single instance that reads texts from the web resources bundle for a locale.
 * Lookups never throw for a missing key: they return the key, and callers use that to detect
 * absence. getSmallIcon builds list icon keys from the upper-cased class name, always from the
 * base bundle, and the suffixed variant falls back to the plain icon.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the web UI from the bundle valdator.roiwebui.properties.WebResources. The locale
 * variant is the mandator, so mandator files (WebResources_de__MANDATOR) override the language
 * files. A missing key gives the key itself.
 */
public class WebResourcesProperties
{
    public static final String BUNDLE_NAME = "valdator.roiwebui.properties.WebResources";

    public static final String LISTICONS_PREFIX = "valdator.roiwebui.listicons.";

    /**
     * Created on first getInstance; the synchronized method keeps two threads from creating two
     * instances.
     */
    private static WebResourcesProperties instance = null;

    public static synchronized WebResourcesProperties getInstance()
    {
        if (instance == null) {
            instance = new WebResourcesProperties();
        }
        return instance;
    }

    /** Text of the key for the locale; the key itself when there is none, "" for no key. */
    public String getText(Locale locale, String key)
    {
        if (key == null) {
            return "";
        }
        try {
            // A null locale uses Locale.ROOT. ResourceBundle then walks from the most specific
            // candidate (language, country, variant) down to the base file.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.ROOT : locale);
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // Also covers a missing bundle, since getBundle throws the same exception type.
            return key;
        }
    }

    /** Text of the key for a language code; null means the base bundle. */
    public String getText(String language, String key)
    {
        // Only a language is given, so no country or variant files are searched.
        return getText(language == null ? Locale.ROOT : new Locale(language), key);
    }

    /** Same as getText(Locale, String). */
    public String getMessage(Locale locale, String key)
    {
        return getText(locale, key);
    }

    /** List icon of the object's class (key valdator.roiwebui.listicons.CLASSNAME). */
    public String getSmallIcon(GlobalObjectClientBean globalObject) throws Exception
    {
        // The cast picks the language overload with null, so icons come from the base bundle for
        // every user. Class "folder" gives key valdator.roiwebui.listicons.FOLDER.
        return getText((String) null, LISTICONS_PREFIX + globalObject.getClassName().toUpperCase());
    }

    /** List icon of the object's class for a state such as ERROR or DRAFTS; the plain icon if none. */
    public String getSmallIcon(GlobalObjectClientBean globalObject, String suffix) throws Exception
    {
        String key = LISTICONS_PREFIX + globalObject.getClassName().toUpperCase() + "_" + suffix;
        String icon = getText((String) null, key);
        // getText returning the key itself means no entry exists. Suffix ERROR on FOLDER tries
        // "...FOLDER_ERROR" first, then the plain FOLDER icon.
        if (key.equals(icon)) {
            icon = getSmallIcon(globalObject);
        }
        return icon;
    }
}
